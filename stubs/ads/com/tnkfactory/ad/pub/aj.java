// Stand-in for the interstitial ad SDK: the ad's content, a solid placeholder with a word on it.
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

final class aj extends TextView {

    aj(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1A, 0x23, 0x7E));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("광고");
    }
}
