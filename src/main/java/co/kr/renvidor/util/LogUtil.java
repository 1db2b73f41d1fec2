/*
 * Thin wrappers over android.util.Log at error, debug and info levels, plus stack-trace printing
 * and a dump of an Intent's extras. Every Log call and w() is gated on the static ENABLE flag.
 * Overloads without a tag route through the String overload to the fixed TAG. Int and boolean
 * values become text by concatenation with an empty string.
 */
package co.kr.renvidor.util;

import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

/**
 * Log 출력 유틸
 */
public class LogUtil {

    private static String TAG = "bobae";

    /**
     * Defaults to false, in which case only errorTrace prints anything.
     */
    private static boolean ENABLE;

    public static void e(String tag, String what) {
        if (ENABLE) Log.e(tag, what);
    }

    public static void e(String tag, int what) {
        if (ENABLE) Log.e(tag, "" + what);
    }

    public static void e(String tag, boolean what) {
        if (ENABLE) Log.e(tag, "" + what);
    }

    /**
     * Concatenation turns a null argument into the text null rather than passing null on to Log.
     */
    public static void e(String what) {
        e(TAG, "" + what);
    }

    public static void e(int what) {
        e("" + what);
    }

    public static void e(boolean what) {
        e("" + what);
    }

	public static void d(String tag, String what) {
        if (ENABLE) Log.d(tag, what);
    }

    public static void d(String tag, int what) {
        if (ENABLE) Log.d(tag, "" + what);
    }

    public static void d(String tag, boolean what) {
        if (ENABLE) Log.d(tag, "" + what);
    }

    public static void d(String what) {
        d(TAG, "" + what);
    }

    public static void d(int what) {
        d("" + what);
    }

    public static void d(boolean what) {
        d("" + what);
    }

    public static void i(String tag, String what) {
        if (ENABLE) Log.i(tag, what);
    }

    public static void i(String what) {
        i(TAG, "" + what);
    }

    public static void i(int what) {
        i("" + what);
    }

    public static void i(boolean what) {
        i("" + what);
    }

    public static void w(Exception what) {
        if (ENABLE) what.printStackTrace();
    }

    /**
     * Prints the trace of ex even when ENABLE is false.
     */
    public static void errorTrace(String tag, int method, Exception ex) {
        ex.printStackTrace();
    }

    public static void intent(String tag, Intent data) {
        d(tag, "Intent ============================================================");
        // Only keys present in the extras bundle are listed, and each value is read with
        // getStringExtra, so non-String extras print as null.
        Iterator<String> e = data.getExtras().keySet().iterator();
        while (e.hasNext()) {
            String key = e.next();
            // An exception on one key is swallowed so the remaining keys still print.
            try {
                d(tag, key + "=" + data.getStringExtra(key));
            } catch (Exception ex) {
            }
        }
        d(tag, "Intent ============================================================");
    }

    public static void intent(Intent data) {
        intent(TAG, data);
    }

}
