// Stand-in for the interstitial ad SDK, which can't be had here: an ad that was shown or failed.
package com.tnkfactory.ad;

public interface AdItem {
}
