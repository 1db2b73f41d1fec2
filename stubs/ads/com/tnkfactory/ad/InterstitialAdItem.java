// Stand-in for the interstitial ad SDK: a full-screen ad of one placement.
package com.tnkfactory.ad;

public class InterstitialAdItem implements AdItem {
}
