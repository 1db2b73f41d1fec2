// Stand-in for the interstitial ad SDK: the texts of the close-confirmation dialog.
package com.tnkfactory.ad.pub;

final class y {

    private static y instance;

    /** title, message, negative (close) and positive buttons */
    String g = "광고";
    String h = "광고를 닫으시겠습니까?";
    String i = "닫기";
    String j = "광고 보기";

    static synchronized y a() {
        if (instance == null) instance = new y();
        return instance;
    }
}
