// Stand-in for the interstitial ad SDK: the params of a shown ad.
package com.tnkfactory.ad.pub;

public final class a_2 {

    /** close type for back, negative for none */
    public int P = -1;

    /** auto-close seconds, 0 for none */
    public int S = 0;

    /** 1 portrait, 0 landscape */
    public int L = 1;
}
