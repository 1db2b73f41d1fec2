/*
 * Inflates a layout resource through the context's LayoutInflater system service; with a non-null
 * root the inflated view is attached to root and root is returned.
 */
package co.kr.renvidor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout 을 view 로 변환하는..
 */
public class InflateUtil {

    static public View inflate(Context context, int resId, ViewGroup root) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(resId, root);
    }
}
