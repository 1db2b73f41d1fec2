// Stand-in for the interstitial ad SDK: the base view of a shown ad, a plain placeholder (aj).
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;

abstract class c extends FrameLayout {

    /** the params of this ad */
    a_2 d;

    /** main-thread handler */
    Handler e = new Handler(Looper.getMainLooper());

    /** close animation, or null to close at once */
    Animation b = null;

    /** ask before closing */
    boolean f_2 = false;

    /** told of show and close, set by al */
    AdListener listener;

    AdItem item;

    c(Context context, int appId, int placementId, a_2 param, boolean fullScreen) {
        super(context);
        d = param;
        addView(new aj(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** the close-confirmation dialog's handler; this placeholder has none */
    ah a() {
        return null;
    }

    /** closing: the ad no longer takes keys */
    public void a(int closeType, boolean animate) {
        clearFocus();
        setFocusable(false);
    }

    /** reports the close type to the listener */
    void a(int closeType) {
        if (listener != null) listener.onClose(item, closeType);
    }

    /** starts the shown ad */
    void c() {
        b();
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        if (listener != null) listener.onShow(item);
    }

    /** hook for the overlay */
    protected void b() {
    }
}
