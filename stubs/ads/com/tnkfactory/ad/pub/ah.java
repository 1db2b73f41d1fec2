// Stand-in for the interstitial ad SDK: the handler of the close-confirmation dialog.
package com.tnkfactory.ad.pub;

final class ah {

    /** the user chose the positive button */
    boolean d = false;

    /** the dialog is about to show */
    void a() {
        d = false;
    }

    /** the dialog was answered */
    void b() {
    }
}
