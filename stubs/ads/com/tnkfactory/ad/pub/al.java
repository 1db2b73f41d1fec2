// Stand-in for the interstitial ad SDK: the container that holds a shown ad over the activity.
package com.tnkfactory.ad.pub;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;

public final class al extends FrameLayout {

    /** wrap the ad in a centred window sized from getViewSize() */
    boolean b = false;

    al(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setClickable(true);
    }

    int[] getViewSize() {
        return new int[]{getWidth(), getHeight()};
    }

    /** removes this container from the screen */
    void a() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }

    /** shows an ad over the activity, inside a new container */
    public static void show(Activity activity, int placementId, a_2 param, AdListener listener, AdItem item) {
        al container = new al(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ac ad = ac.a(activity, 0, placementId, param);
        if (ad == null) {
            container.a();
            listener.onError(item, AdError.NOT_LOADED);
            return;
        }
        ad.listener = listener;
        ad.item = item;
        ad.a(container);
    }
}
