/*
 * Shows and dismisses a translucent, title-less, cancelable loading dialog. show() reuses a dialog
 * the caller already holds; otherwise it builds one from the given layout or from
 * R.layout.item_progress_bar, attaches any non-null listeners and shows it. The shorter overloads
 * fill the missing listeners with null. Callers keep the returned dialog, pass it back to later
 * show() calls, and close it with dismiss().
 */
package co.kr.renvidor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.Window;

import co.kr.renvidor.R;

/**
 * 로딩 화면
 */
public class ProgressDialogUtil {
    
    public static Dialog show(Context context, Dialog progressDialog, int layoutResId,
                              OnDismissListener onDismissListener, OnCancelListener onCancelListener) {
        // An existing dialog is only shown again; layoutResId and both listeners are ignored, so
        // listeners cannot be changed this way.
        if (progressDialog != null) {
            progressDialog.show();
            return progressDialog;
        }

        Dialog dialog = null;
        try {
            // Any id above zero is used as the content layout; zero or a negative id falls back to
            // R.layout.item_progress_bar.
            if (layoutResId > 0) {
                dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setCancelable(true);
                // requestFeature must come before setContentView, because Android rejects it once
                // content is set.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(layoutResId);
            } else {
                dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setCancelable(true);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.item_progress_bar);
            }


            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener);

            }
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }
            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static Dialog show(Context context, Dialog progressDialog, int layoutResId) {
        return show(context, progressDialog, layoutResId, null, null);
    }

    public static Dialog show(Context context, Dialog progressDialog, int layoutResId,
                              OnDismissListener onDismissListener) {
        return show(context, progressDialog, layoutResId, onDismissListener, null);
    }

    public static Dialog show(Context context, Dialog progressDialog, int layoutResId,
                              OnCancelListener onCancelListener) {
        return show(context, progressDialog, layoutResId, null, onCancelListener);
    }

    /**
     * Does nothing for null or for a dialog that is not showing; exceptions from dismiss() are
     * printed, not thrown.
     */
    public static void dismiss(Dialog progressDialog) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
