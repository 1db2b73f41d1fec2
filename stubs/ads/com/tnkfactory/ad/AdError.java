// Stand-in for the interstitial ad SDK: why an ad could not be shown.
package com.tnkfactory.ad;

public enum AdError {
    NOT_LOADED
}
