/*
 * Drives WebViewActivity through Robolectric, building a fresh activity for every test. The tests
 * click its buttons or call the WebViewClient, WebChromeClient and JavaScript bridge it installs
 * on its WebView. They then check the loaded URLs, started intents, dialogs, toasts and the
 * selected state of the navigation images. Clicks and dialog buttons are followed by idling the
 * main looper, so work the activity posts has run before the assertions.
 */
package co.kr.renvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.kr.renvidor.util.VideoPlayer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Tests compare URLs against this exactly, so the home page must be loaded with its trailing
     * slash.
     */
    static final String HOME = WebViewActivity.SERVER_URL + "/";

    WebViewActivity activity;
    WebView webView;
    ShadowWebView shadowWebView;

    @Before
    public void setUp() throws Exception {
        UploadServer.start();
        // as on a device, the public Pictures folder lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // setup() creates, starts and resumes the activity, which loads the home page and requests
        // location permission.
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Draining the intent setup started means later getNextStartedActivity calls return only
        // what each test itself started. linksAreRoutedToTheirApps relies on this when it expects
        // null.
        shadowOf(activity).getNextStartedActivity(); // the location permission request
        webView = activity.findViewById(R.id.webview);
        shadowWebView = shadowOf(webView);
    }

    /**
     * Runs every task due on the main looper; in Robolectric's paused looper mode, posted work
     * otherwise stays queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean selected(int id) {
        return activity.findViewById(id).isSelected();
    }

    /**
     * Clicks, then idles, so anything the click handler posts has run before the caller asserts.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    WebChromeClient chrome() {
        return shadowWebView.getWebChromeClient();
    }

    /**
     * The receiver sets answer[0] once the dialog resolves the JsResult, whether by confirm or
     * cancel. The one-element array lets the anonymous class write a value the test can read.
     */
    static JsResult jsResult(final boolean[] answer) {
        return new JsResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult result) {
                answer[0] = true;
            }
        });
    }

    /**
     * The cast holds only if the activity builds its dialogs with AppCompat's AlertDialog; a
     * platform dialog would throw ClassCastException here.
     */
    static void pressButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    @Test
    public void startLoadsHomeWithBridgeAndAsksLocation() {
        assertEquals(HOME, webView.getUrl());
        assertTrue(selected(R.id.home_image));
        // HybridApp is the name under which pages reach the bridge object from JavaScript.
        assertNotNull(shadowWebView.getJavascriptInterface("HybridApp"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Setup also creates a RenviDor folder under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "RenviDor").isDirectory());
        // The new-window overlay starts hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.buyWebView2).getVisibility());
    }

    @Test
    public void navButtonsLoadTheirPagesAndSelectTheirButton() {
        // Each navigation button loads a fixed path and moves the selection to its own image,
        // clearing the one selected before.
        click(R.id.enroll_btn);
        assertEquals(WebViewActivity.SERVER_URL + "/mycar_regist/mregist/K", webView.getUrl());
        assertTrue(selected(R.id.enroll_image));
        assertFalse(selected(R.id.home_image));

        click(R.id.ad_btn);
        assertEquals(WebViewActivity.SERVER_URL + "/myinfo/mycar_photo/", webView.getUrl());
        assertTrue(selected(R.id.ad_image));
        assertFalse(selected(R.id.enroll_image));

        click(R.id.home_btn);
        assertEquals(HOME, webView.getUrl());
        assertTrue(selected(R.id.home_image));
        assertFalse(selected(R.id.ad_image));

        // Both refresh controls call reload, so two clicks count two reloads.
        click(R.id.btn_refresh);
        click(R.id.btn_refresh_layout);
        assertEquals(2, shadowWebView.getReloadInvocations());
    }

    @Test
    public void forwardGoesForwardOnlyWhenItCan() {
        // With an empty history canGoForward is false, and the forward button does nothing.
        click(R.id.forward_btn);
        assertEquals(0, shadowWebView.getGoForwardInvocations());
        // Two history entries followed by goBack leave one page ahead, so the forward button now
        // calls goForward once.
        shadowWebView.pushEntryToHistory(HOME);
        shadowWebView.pushEntryToHistory(HOME + "list");
        webView.goBack();
        click(R.id.forward_btn);
        assertEquals(1, shadowWebView.getGoForwardInvocations());
    }

    @Test
    public void pageCallbacksDriveProgressAndButtonStates() {
        WebViewClient client = shadowWebView.getWebViewClient();
        ProgressBar progress = activity.findViewById(R.id.board_progressBar);

        // Starting any page other than home shows the progress bar and clears the home selection.
        client.onPageStarted(webView, HOME + "car/1", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(selected(R.id.home_image));

        chrome().onProgressChanged(webView, 60);
        assertEquals(60, progress.getProgress());

        // onPageFinished hides the progress bar and copies canGoBack and canGoForward into the
        // back and forward images. It then calls the page's isApplication() through a javascript:
        // URL.
        shadowWebView.setCanGoBack(true);
        client.onPageFinished(webView, HOME + "car/1");
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(selected(R.id.back_image));
        assertFalse(selected(R.id.forward_image));
        assertEquals("javascript:isApplication()", shadowWebView.getLastLoadedUrl());

        // Starting the home URL selects the home image again.
        client.onPageStarted(webView, HOME, null);
        assertTrue(selected(R.id.home_image));
    }

    @Test
    public void linksAreRoutedToTheirApps() {
        WebViewClient client = shadowWebView.getWebViewClient();

        // A tel: link opens an ACTION_VIEW intent and returns true, so the WebView does not try to
        // load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0212345678"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("tel:0212345678"), intent.getData());

        // An smsto: link is sent with ACTION_SENDTO rather than ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView, "smsto:01012345678"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        // An mp4 address opens VideoPlayer with the address in the "URL" extra instead of loading
        // in the page.
        assertTrue(client.shouldOverrideUrlLoading(webView, HOME + "video/car.mp4"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(HOME + "video/car.mp4", intent.getStringExtra("URL"));

        // Store links are handed to another app with their URI unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example"));
        assertEquals(Uri.parse("market://details?id=com.example"), shadowOf(activity).getNextStartedActivity().getData());

        // A custom app scheme is also handed out as a view intent carrying the original URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "kakaolink://send?x=1"));
        assertEquals("kakaolink", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan#Intent;end"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An ordinary page link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, HOME + "car/list"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // checkActivities(true) makes startActivity throw when no app matches. The handler still
        // returns true, so the failure never reaches the WebView.
        shadowOf(activity.getApplication()).checkActivities(true); // the messenger is not installed
        assertTrue(client.shouldOverrideUrlLoading(webView, "kakaolink://send?x=1"));
    }

    @Test
    public void backKeyReturnsHomeFromMenuPagesAndGoesBackElsewhere() {
        // From a menu page, the back key loads home rather than going back in the history.
        click(R.id.ad_btn);
        activity.onBackPressed();
        idle();
        assertEquals(HOME, webView.getUrl());
        assertTrue(selected(R.id.home_image));

        // On a page outside the menu with history behind it, the back button calls goBack once and
        // the activity keeps running.
        webView.loadUrl(HOME + "car/1");
        shadowWebView.setCanGoBack(true);
        click(R.id.back_btn);
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newWindowShowsOverlayWithTitleAndCloses() {
        // The transport travels in message.obj; the activity is expected to place its child
        // WebView in it. idle() then runs whatever the activity posted.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        // Returning true accepts the new window, whose WebView is shown in the buyWebView2
        // overlay.
        assertTrue(chrome().onCreateWindow(webView, false, true, message));
        idle();

        View overlay = activity.findViewById(R.id.buyWebView2);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        WebView child = transport.getWebView();
        assertEquals(R.id.CommonWebView2, child.getId());

        child.loadUrl("https://pay.example/order");
        WebChromeClient childChrome = shadowOf(child).getWebChromeClient();
        // A non-empty title is shown as the child's current title; an empty one falls back to the
        // fixed default text.
        childChrome.onReceivedTitle(child, "주문");
        TextView title = activity.findViewById(R.id.new_window_title);
        assertEquals(child.getTitle(), title.getText().toString());
        childChrome.onReceivedTitle(child, "");
        assertEquals("카보드 New Window", title.getText().toString());

        // The child's progress drives a separate progress bar in the overlay.
        childChrome.onProgressChanged(child, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.new_window_progressBar)).getProgress());

        WebViewClient childClient = shadowOf(child).getWebViewClient();
        // A load error in the child shows a toast made of a fixed prefix followed by the error
        // description.
        childClient.onReceivedError(child, -2, "net::ERR", "https://pay.example/order");
        assertEquals("로딩오류net::ERR", ShadowToast.getTextOfLatestToast());
        // The child WebView loads its own links rather than routing them.
        assertFalse(childClient.shouldOverrideUrlLoading(child, "https://pay.example/next"));

        // The close image hides the overlay.
        click(R.id.img_close);
        assertEquals(View.GONE, overlay.getVisibility());

        // A second window is closed by the back key, which hides the overlay instead of navigating
        // back.
        chrome().onCreateWindow(webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, webView.new WebViewTransport()));
        idle();
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());

        chrome().onCreateWindow(webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, webView.new WebViewTransport()));
        idle();
        // A third window is closed from the page side. The child is looked up through the
        // overlay's first child, and its onCloseWindow hides the overlay.
        shadowOf((WebView) ((ViewGroup) overlay).getChildAt(0).findViewById(R.id.CommonWebView2)).getWebChromeClient().onCloseWindow(child);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void pageDialogsAnswerThePage() {
        boolean[] answered = {false};
        JsResult alert = jsResult(answered);
        // onJsAlert shows the page's message in an AlertDialog. Pressing OK completes the JsResult
        // as confirmed.
        chrome().onJsAlert(webView, HOME, "저장되었습니다.", alert);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("저장되었습니다.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        pressButton(dialog, Dialog.BUTTON_POSITIVE);
        assertTrue(answered[0]);
        assertTrue(alert.getResult());

        JsResult confirm = jsResult(new boolean[1]);
        chrome().onJsConfirm(webView, HOME, "삭제할까요?", confirm);
        // Cancelling a confirm dialog completes the JsResult as not confirmed, so getResult is
        // false.
        pressButton(ShadowDialog.getLatestDialog(), Dialog.BUTTON_NEGATIVE);
        assertFalse(confirm.getResult());

        final Object[] granted = new Object[1];
        // The callback stores origin and allow joined together, so HOME + "true" shows the prompt
        // was granted for that origin.
        chrome().onGeolocationPermissionsShowPrompt(HOME, new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                granted[0] = origin + allow;
            }
        });
        pressButton(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
        assertEquals(HOME + "true", granted[0]);
    }

    @Test
    public void fullscreenVideoIsShownAndHidden() {
        View video = new View(activity);
        boolean[] hidden = {false};
        // onShowCustomView puts the view into a FrameLayout, makes it visible and toasts a loading
        // notice.
        chrome().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        FrameLayout container = (FrameLayout) video.getParent();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("로딩중입니다.", ShadowToast.getTextOfLatestToast());

        // Hiding removes the view from that container, hides the container and calls the
        // callback's onCustomViewHidden.
        chrome().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(hidden[0]);

        // the back key hides a shown video and stays on the page
        chrome().onShowCustomView(video, () -> { });
        // While a custom view is shown, the back key only hides it: the URL stays home and the
        // activity does not finish.
        activity.onBackPressed();
        assertNull(video.getParent());
        assertEquals(HOME, webView.getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileInputHandsThePickedFileToThePage() {
        // Only getMode and getAcceptTypes carry values. createIntent returns null, so the
        // GET_CONTENT intent checked below is one the activity builds itself.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        final Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        };
        // Without read permission, the chooser requests it and returns false, and no picker
        // starts.
        assertFalse(chrome().onShowFileChooser(webView, callback, params));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once permission is granted, it returns true and starts a picker for a result.
        assertTrue(chrome().onShowFileChooser(webView, callback, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        Intent result = new Intent();
        // The pick arrives as ClipData with one item, so the page's callback receives an array of
        // length 1.
        result.setClipData(ClipData.newRawUri("", picked)); // parseResult needs a real WebView
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
        assertEquals(1, received[0].length);
        assertEquals(picked, received[0][0]);

        // cancelled: the page hears of no file, not of the camera's unwritten one
        assertTrue(chrome().onShowFileChooser(webView, callback, params));
        // A cancelled result with no data is sent on to the callback as null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void daumPlayerOpensThePlayerPage() throws Exception {
        // The bridge is only typed as Object here, so its methods are reached by reflection under
        // their exposed names.
        Object bridge = shadowWebView.getJavascriptInterface("HybridApp");
        // sortDistance is called only to show it runs without throwing.
        bridge.getClass().getMethod("sortDistance").invoke(bridge);
        String movie = "https://tv.example/player?vid=vf552";
        // daumPlayer opens the given address with an ACTION_VIEW intent; the idle below lets any
        // posted start run first.
        bridge.getClass().getMethod("daumPlayer", String.class).invoke(bridge, movie);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(movie, intent.getDataString());
    }
}
