// Stand-in for the interstitial ad SDK: view helpers.
package com.tnkfactory.ad.pub;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

final class x {

    /** the descendant views of root that are of the given class */
    static List<View> a(View root, Class<?> type) {
        List<View> views = new ArrayList<View>();
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (type.isInstance(child)) views.add(child);
                views.addAll(a(child, type));
            }
        }
        return views;
    }
}
