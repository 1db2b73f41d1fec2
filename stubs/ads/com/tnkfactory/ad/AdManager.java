// Stand-in for the interstitial ad SDK: a load, made for one activity, completes on a later turn of
// the main loop, and a loaded placement shows the overlay com.tnkfactory.ad.pub.ac, a plain placeholder, over the
// activity. Showing a placement that has not loaded reports onError.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.tnkfactory.ad.pub.a_2;
import com.tnkfactory.ad.pub.al;

import java.util.HashSet;
import java.util.WeakHashMap;

public class AdManager {

    private static AdManager instance;

    /** the placements loaded for each activity */
    private final WeakHashMap<Activity, HashSet<String>> loaded = new WeakHashMap<Activity, HashSet<String>>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public void loadInterstitialAd(final Activity activity, final String placement) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded.containsKey(activity)) loaded.put(activity, new HashSet<String>());
                loaded.get(activity).add(placement);
            }
        });
    }

    public void showInterstitialAd(Activity activity, String placement, AdListener listener) {
        InterstitialAdItem item = new InterstitialAdItem();
        if (!loaded.containsKey(activity) || !loaded.get(activity).remove(placement)) {
            listener.onError(item, AdError.NOT_LOADED);
            return;
        }
        a_2 param = new a_2();
        param.P = "exit".equals(placement) ? AdListener.CLOSE_EXIT : AdListener.CLOSE_SIMPLE;
        param.S = 0;
        param.L = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
        al.show(activity, placement.hashCode(), param, listener, item);
    }
}
