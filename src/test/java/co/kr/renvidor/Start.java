/*
 * Launches the app's launcher activity the way the home screen would and prints what it shows. It
 * starts the upload server stub, resolves the MAIN/LAUNCHER intent through the package manager,
 * then builds and sets up that activity. It then prints the activity's class, its WebView's URL
 * and the selected state of five image views. It asserts nothing; the printed lines are its whole
 * result.
 */
package co.kr.renvidor;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.UploadServer;

/**
 * The start command (see README): launches the manifest's MAIN/LAUNCHER activity as Android
 * does, with the upload server stub running, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The stub is started before the activity is built, so it is already running when setup
        // loads the first page.
        UploadServer.start();
        // setPackage limits resolution to this app, so the matches are this app's own launcher
        // activities and not another app's.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; if the manifest declares no launcher activity, the list is
        // empty and this throws IndexOutOfBoundsException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<?> activityClass = Class.forName(info.activityInfo.name);
        // The cast assumes the launcher is a WebViewActivity; any other class fails here with
        // ClassCastException. The intent gets the resolved component so the activity receives the
        // intent Android would deliver, and setup() runs the lifecycle up to a visible, resumed
        // activity.
        WebViewActivity activity = (WebViewActivity) Robolectric
                .buildActivity(activityClass.asSubclass(android.app.Activity.class),
                        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name))
                .setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("activity: " + activityClass.getName());
        System.out.println("webview url: " + webView.getUrl());
        // These are the image views whose selected state the activity toggles to mark the current
        // page.
        int[] buttons = {R.id.home_image, R.id.back_image, R.id.forward_image, R.id.enroll_image, R.id.ad_image};
        for (int id : buttons) {
            View button = activity.findViewById(id);
            // getResourceEntryName turns each numeric id into its resource name, so each printed
            // line names its view.
            System.out.println(activity.getResources().getResourceEntryName(id) + " selected: " + button.isSelected());
        }
    }
}
