// Stand-in for the interstitial ad SDK: a load completes on a later turn of the main loop, and a
// loaded placement shows the overlay com.tnkfactory.ad.pub.ac, a plain placeholder, over the
// activity. Showing a placement that has not loaded reports onError.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.tnkfactory.ad.pub.a_2;
import com.tnkfactory.ad.pub.al;

import java.util.HashSet;

public class AdManager {

    private static AdManager instance;

    private final HashSet<String> loaded = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public void loadInterstitialAd(Activity activity, final String placement) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded.add(placement);
            }
        });
    }

    public void showInterstitialAd(Activity activity, String placement, AdListener listener) {
        InterstitialAdItem item = new InterstitialAdItem();
        if (!loaded.remove(placement)) {
            listener.onError(item, AdError.NOT_LOADED);
            return;
        }
        a_2 param = new a_2();
        param.P = "exit".equals(placement) ? AdListener.CLOSE_EXIT : AdListener.CLOSE_SIMPLE;
        param.S = 0;
        param.L = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
        al.a(activity, placement.hashCode(), param, listener, item);
    }
}
