// Stand-in for the interstitial ad SDK: what the app hears of a shown ad.
package com.tnkfactory.ad;

public class AdListener {

    public static final int CLOSE_SIMPLE = 0;

    public static final int CLOSE_EXIT = 2;

    public void onShow(AdItem ad) {
    }

    public void onError(AdItem ad, AdError error) {
    }

    public void onClose(AdItem ad, int type) {
    }
}
