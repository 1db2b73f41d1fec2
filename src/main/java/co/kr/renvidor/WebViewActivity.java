/*
 * Runs the site in one WebView with a bottom tab bar, a popup overlay for pages opened as new
 * windows, full-screen video, and an exit interstitial on back. Pages start photo uploads through
 * the HybridApp bridge, which records the board code, timestamp and category. showPhoto then picks
 * a camera or gallery route, and onActivityResult carries the image through optional cropping.
 * getRotateImg or getRotateImgs fix orientation and size on a worker thread, and uploadImage or
 * uploadImages post the files and pass each server entry back to the page through loadImgUrl. File
 * inputs in pages take a separate route through onShowFileChooser and the stored callbacks.
 */
package co.kr.renvidor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Browser;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import co.kr.renvidor.album.CustomGalleryActivity;
import co.kr.renvidor.album.SingleMediaScanner;
import co.kr.renvidor.net.GFailedExecute;
import co.kr.renvidor.net.GPClient;
import co.kr.renvidor.net.JSONUtil;
import co.kr.renvidor.util.ImageUtil;
import co.kr.renvidor.util.InflateUtil;
import co.kr.renvidor.util.LogUtil;
import co.kr.renvidor.util.ProgressDialogUtil;
import co.kr.renvidor.util.VideoPlayer;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.AdManager;
import com.tnkfactory.ad.InterstitialAdItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.GLog;
import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;

public class WebViewActivity extends Activity {

    /**
     * Joined to storage roots by plain string concatenation, so both the leading and the trailing
     * slash are needed; for example a root of /storage/emulated/0 becomes
     * /storage/emulated/0/RenviDor/ and file names can be appended directly.
     */
    private static final String FOLDER_NAME = "/RenviDor/"; // 앱에서 사용할
    // 디렉토리 이름

    String cameraPath;

    /**
     * Request codes 7771 to 7775 route the camera, gallery and crop results inside
     * onActivityResult's switch. The values only have to differ from each other and from the other
     * codes handled there: 1 to 3 for page file inputs and 9999 for multi-select.
     */
    private final int PICK_FROM_CAMERA = 7771;

    private final int PICK_FROM_GALLERY = 7772;

    private final int PICK_CROP_IMAGE = 7773;

    private final int PICK_CROP_GALLERY = 7775;

    private final int PICK_GALLERY_CROP_IMAGE = 7774;

    /**
     * Kept in a field so onBackPressed can call onHideCustomView on the same client instance that
     * holds the full-screen view and its callback.
     */
    private BBwebChClient mBwebChClient;

    /**
     * Main-page progress bar: made visible in onPageStarted, advanced by
     * BBwebChClient.onProgressChanged and hidden again in onPageFinished.
     */
    ProgressBar pb;

    /**
     * Set by showPhoto from the bridge arguments and required to be non-empty by uploadImage and
     * uploadImages. The upload success and failure handlers reset both to null, so every upload
     * needs a fresh call from the page.
     */
    private String mktime = "";                      // mktime 값
    private String code = "";                        // 게시판 구분 값
    /**
     * Assigned once in getURLOnCreate; onPageStarted compares each new URL against it to decide
     * whether the home tab is highlighted.
     */
    private String mCurrentURL;                 // 처음 불러올 주소

    private WebView mWebView;
    private ValueCallback<Uri> mValuecallback;

    /**
     * Pending WebView file-input callbacks: filePathCallbackNormal serves the openFileChooser
     * overloads and filePathCallbackLollipop serves onShowFileChooser. onActivityResult hands each
     * one its value and nulls it, and onShowFileChooser answers a leftover callback with null
     * before storing the new one.
     */
    private ValueCallback<Uri> filePathCallbackNormal;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    /**
     * File-input request codes are checked after the photo switch in onActivityResult, so they
     * must stay distinct from 7771 to 7775 and from 9999.
     */
    private final static int FILECHOOSER_NORMAL_REQ_CODE = 1;
    private final static int FILECHOOSER_LOLLIPOP_REQ_CODE = 2;
    private final static int FILECHOOSER_LOLLIPOP_REQ_MULTIPLE_CODE = 3;


    /**
     * Codes passed to requestPermissions and matched in onRequestPermissionsResult: location at
     * start-up, storage before the photo and file pickers, and camera before taking a picture.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 111111;
    private static final int REQUEST_CODE_ASK_READ_PERMISSIONS = 222222;
    private static final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 333333;
    /**
     * Hand-off state between startActivityForResult and onActivityResult. mImgUri is the image to
     * crop (camera output or picked gallery item), mCropImgUri and mCropedPath name the crop
     * output, and testUri is the output path of the gallery crop flow. A result other than
     * RESULT_OK clears mImgUri and mCropedPath.
     */
    String mCropedPath;
    Uri mCropImgUri;
    Uri mImgUri;
    String testUri;

    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Tab icons use the selected state as their highlight. btnBackgroudSelect keeps at most one of
     * home, enroll and ad selected, while back and forward are recomputed from the WebView history
     * after every finished page.
     */
    private ImageView homeBtn;
    private ImageView backBtn;
    private ImageView forwardBtn;
    private ImageView enrollBtn;
    private ImageView adBtn;
    /**
     * Built from SERVER_URL when the instance is constructed; SERVER_URL is static, so class
     * initialisation has already run even though it is declared further down. onClick and
     * onBackPressed compare the current URL with these strings exactly, so a query string or
     * fragment makes it a different page.
     */
    private final String Home_Address = SERVER_URL + "/";
    private final String Enroll_Address = SERVER_URL + "/mycar_regist/mregist/K";
    private final String AD_Address = SERVER_URL + "/myinfo/mycar_photo/";
    private final String MyPage_Address = SERVER_URL + "/myinfo/mycar_list";

    /**
     * Overlay that hosts the popup WebView built in onCreateWindow. It stays hidden until a page
     * opens a new window and is hidden again by the close button, the back key or window.close().
     */
    RelativeLayout mContentView; // 새로운 페이지 가려는 레이아웃
    private View mSubViewContainer;
    /**
     * Views of the current popup, reassigned on every onCreateWindow; CommonWebClient and
     * CommonWebChromeClient update newProgressBar and newWindowTitle, and they are only attached
     * to childView after these fields are set.
     */
    WebView childView;
    TextView newWindowTitle;
    ProgressBar newProgressBar;
    /**
     * Callback of the full-screen view currently shown; onHideCustomView invokes it so WebView
     * knows the view has been taken down.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback = null;

    /**
     * Both base URLs are read from JVM system properties when set, otherwise from these defaults.
     * SERVER_URL builds the tab addresses and the general-board upload endpoint; SERVER_URL2 is
     * used only for the secure-board upload endpoint.
     */
    public static final String SERVER_URL = System.getProperty("server.url", "https://m.carboard.example");
    public static final String SERVER_URL2 = System.getProperty("server.url2", "https://mjoin.carboard.example:3443");
    /**
     * Modal progress dialog shown by getRotateImg and getRotateImgs while the worker thread runs;
     * uploadImage and uploadImages dismiss it on the main thread before any other check.
     */
    private Dialog mProgressPhoto;
    private static final int SOCKET_TIMEOUT = 60 * 1000;
    int mlayoutRes = 0;

    /**
     * True while a full-screen custom view is showing; onBackPressed tests it first so back closes
     * the video before touching the popup or page history.
     */
    boolean isVideo = false;

    /**
     * Output Uri for the camera option prepared in onShowFileChooser; cameraPath holds the same
     * file as a file: string for the no-data case in onActivityResult.
     */
    private Uri cameraImageUri = null;

    InterstitialAdItem interstitialAdItem;

    /**
     * Stored so onDestroy can remove a bridge-posted upload runnable that has not yet run.
     */
    private Runnable mFileUploadRunnable;
    private Runnable mDaumPlayerRunnable;

    // 0: 업로드 안 함, 1: 일반 게시판, 2: 보안 게시판
    private int mIntCategoty = 0;

    /**
     * Appends a missing permission to permissionsList and returns false only when it is missing
     * and no rationale is due, which is the case before the first request or after the user chose
     * not to be asked again. A granted permission returns true and leaves the list unchanged.
     * Callers decide whether to request by checking whether the list grew, not by this return
     * value.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("확인", okListener)
                .setNegativeButton("취소", null)
                .create()
                .show();
    }

    /**
     * On API 23+, requests both storage permissions together when either one is missing, showing a
     * short toast first if the system says a rationale is due. It does not wait for the answer:
     * callers stop after it, and the result arrives under REQUEST_CODE_ASK_READ_PERMISSIONS, whose
     * toast asks the user to press the button again.
     */
    private void fuckMarshMallowFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(WebViewActivity.this, "저장공간 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_READ_PERMISSIONS);
            return;
        }
    }

    /**
     * Requests fine location when it is not yet granted; called from onCreate before the content
     * view is set, and the outcome only produces a toast in onRequestPermissionsResult.
     */
    private void fuckMarshMallow() {

        List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("위치");

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    /**
     * Requests CAMERA when it is missing; the camera choice is not resumed afterwards, and the
     * result toast asks the user to press the button again.
     */
    private void fuckMarshMallowCamera() {
        List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("카메라");

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
            return;
        }
    }

    /**
     * All three branches follow the same pattern. The map is seeded with GRANTED for the
     * permission being checked so the lookup never returns null, the real results overwrite that
     * entry when present, and only a toast reports the outcome. No branch resumes the action that
     * triggered the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Example: permissions = [ACCESS_FINE_LOCATION] with grantResults =
                // [PERMISSION_DENIED] replaces the seeded value, so the else toast is shown. If
                // the arrays come back empty, the seeded GRANTED value is what gets checked.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(WebViewActivity.this, "권한이 적용되었습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WebViewActivity.this, "정상적으로 앱을 사용하기 위해서는 앱 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for CAMERA
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(WebViewActivity.this, "권한이 적용되었습니다. 다시 버튼을 눌러주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WebViewActivity.this, "카메라를 사용하기 위해서는 앱 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_CODE_ASK_READ_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for READ_EXTERNAL_STORAGE
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(WebViewActivity.this, "권한이 적용되었습니다. 다시 버튼을 눌러주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WebViewActivity.this, "정상적으로 앱을 사용하기 위해서는 앱 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Setup order matters. setIdOnCreate binds the views and getURLOnCreate fills mCurrentURL, and
     * setWebViewSettingOnCreate then uses both when it installs the clients, loads the first page
     * and selects homeBtn. Running it earlier would leave pb, homeBtn or mCurrentURL null at that
     * point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fuckMarshMallow();
        }
        setContentView(R.layout.activity_9_patch_webview_new);

        setIdOnCreate();
        getURLOnCreate();
        setWebViewSettingOnCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        }

        // Creates the RenviDor folder at the external-storage root, which reSizeImage,
        // saveCouponAlbum, the temp.jpg step of getRotateImgs and the gallery crop flow write
        // into.
        File file = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
        if (file.exists() == false) {
            file.mkdirs();
        }
        // Starts the Mobile Ads SDK; the completion status is ignored.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });


    }

    private final void getURLOnCreate() {
        mCurrentURL = Home_Address;

    }

    /**
     * Binds the views used by the WebView callbacks and the tab handlers, and hides the popup
     * overlay until onCreateWindow shows it.
     */
    private final void setIdOnCreate() {
        mWebView = findViewById(R.id.webview);
        pb = findViewById(R.id.board_progressBar);
        homeBtn = findViewById(R.id.home_image);
        backBtn = findViewById(R.id.back_image);
        forwardBtn = findViewById(R.id.forward_image);
        enrollBtn = findViewById(R.id.enroll_image);
        adBtn = findViewById(R.id.ad_image);
        mContentView = findViewById(R.id.buyWebView2);
        mContentView.setVisibility(View.GONE);

    }

    /**
     * Configures the main WebView and exposes AndroidBridge to pages as window.HybridApp. It then
     * installs BBwebChClient and an anonymous BoBaeWebViewClient subclass, and finally clears the
     * cache and loads the home page with the home tab selected.
     */
    private final void setWebViewSettingOnCreate()
    {
        WebSettings webSet = mWebView.getSettings();
        // Multiple-window support together with automatic window opening routes window.open and
        // target=_blank links to BBwebChClient.onCreateWindow, which shows them in the popup
        // overlay instead of replacing the main page.
        webSet.setSupportMultipleWindows(true);

        webSet.setGeolocationEnabled(true); // geolocation 사용을 허용

        webSet.setJavaScriptEnabled(true); // 자바스크립트 사용.

        webSet.setPluginState(WebSettings.PluginState.ON);
        webSet.setJavaScriptCanOpenWindowsAutomatically(true);
        webSet.setAllowFileAccess(true); // 웹뷰의 파일 접근 허용.
        webSet.setSaveFormData(true);
        webSet.setDomStorageEnabled(true);

        // Every public @JavascriptInterface method of AndroidBridge becomes callable from pages
        // loaded in this WebView. The calls arrive on a WebView background thread, which is why
        // the bridge posts its work to mHandler.
        mWebView.addJavascriptInterface(new AndroidBridge(), "HybridApp");

        CookieManager cookieManager = CookieManager.getInstance();
        // Accepts third-party cookies for this WebView only; on API 21+ they are off by default.
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        //확대/축소 지원
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        //줌 버튼은 숨김
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            mWebView.getSettings().setDisplayZoomControls(false);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A fixed 100% text zoom stops pages from following the system font-size setting.
            mWebView.getSettings().setTextZoom(100);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages are never allowed to load HTTP subresources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.requestFocus();

        mBwebChClient = new BBwebChClient();
        mWebView.setWebChromeClient(mBwebChClient);
        // Anonymous subclass of BoBaeWebViewClient, constructed with this activity. Every override
        // below except onFormResubmission also calls super, so the base class still sees those
        // events.
        mWebView.setWebViewClient(new BoBaeWebViewClient(this) {

            @Override
            public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
                // Resends POST data without asking whenever a reload or history step would need to
                // resubmit a form.
                resend.sendToTarget();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d("page started url = " + url);
                pb.setVisibility(View.VISIBLE);
                // Only an exact match with mCurrentURL re-selects home and clears enroll and ad.
                // Any other URL only deselects home, so the other tabs keep whatever onClick set.
                if (!url.equals(mCurrentURL)) {
                    homeBtn.setSelected(false);
                } else {
                    btnBackgroudSelect("home");
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb.setVisibility(View.GONE);
                // The selected state doubles as the enabled look for forward and back, recomputed
                // from the WebView history after every load.
                if (mWebView.canGoForward()) {
                    forwardBtn.setSelected(true);
                } else {
                    forwardBtn.setSelected(false);
                }
                if (mWebView.canGoBack()) {
                    backBtn.setSelected(true);
                } else {
                    backBtn.setSelected(false);
                }

                LogUtil.d("page finish  url = " + url);
                // Calls the page's own isApplication() function after every finished load; a page
                // that does not define it only gets a script error in its console.
                view.loadUrl("javascript:isApplication()");

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("BoBaeWebViewClient.shouldOverrideUrlLoading url = " + url);

                // Substring tests rather than prefix tests, so the scheme is found anywhere in the
                // URL; both the dial branch and the SMS branch reach the final return true.
                if (url.indexOf("tel:") > -1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (url.indexOf("smsto:") > -1) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                } else if (url.startsWith("lguthepay://")) {
                    if (isPackageInstalled(getApplicationContext(), "com.lguplus.paynow")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                        try {
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            return false;
                        }
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.paynow"));
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                        startActivity(i);
                        // Passing 0, 0 suppresses the transition animation when the store opens.
                        overridePendingTransition(0,0);
                        return true;
                    }
                } else {
                    if (url.endsWith("mp4")) {
                        startActivity(new Intent(getApplicationContext(),
                                VideoPlayer.class).putExtra("URL",
                                url));
                    } else if (url.startsWith("daumapp")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    } else if (url.contains("kakaolink://")) {
                        // Drops everything before the matched scheme marker, so a link wrapped in
                        // some prefix is started from the scheme onward.
                        String realUrl = url.substring(url.indexOf("kakaolink://"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtil.d("error is  " + e.toString());
                        }
                        return true;
                    } else if (url.contains("goo.gl")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtil.d("error is  " + e.toString());
                        }
                        return true;
                    } else if (url.contains("tinyurl.com")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtil.d("error is  " + e.toString());
                            return true;
                        }
                    } else if (url.startsWith("market://")) {
                        LogUtil.d("start with market://~~~");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtil.d("error is  " + e.toString());
                        }
                        return true;
                    } else if (url.startsWith("intent://")) {
                        return true;

                    } else {
                        // Everything else, including ordinary http(s) links, loads inside the
                        // WebView.
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "view = " + view + ", errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
            }
        });
        mWebView.clearCache(true);
        MobileAds.registerWebView(mWebView);
        mWebView.loadUrl(mCurrentURL);
        homeBtn.setSelected(true);
    }

    /**
     * Probes the package manager. getPackageInfo throws NameNotFoundException for a package that
     * is not installed, and that exception is turned into false after logging the stack trace.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears the three selectable tabs, then selects the one named; "my" and any unknown name
     * leave all three cleared.
     */
    private void btnBackgroudSelect(String usedString) {
        homeBtn.setSelected(false);
        enrollBtn.setSelected(false);
        adBtn.setSelected(false);
        if (usedString.equals("home")) {
            homeBtn.setSelected(true);
        } else if (usedString.equals("enroll")) {
            enrollBtn.setSelected(true);
        } else if (usedString.equals("ad")) {
            adBtn.setSelected(true);
        } else if (usedString.equals("my")) {
            // 선택 표시할 버튼 없음
        }
    }

    /**
     * Tab and toolbar click handler keyed by view id. A tab loads its page only when the WebView
     * is not already exactly on it, so tapping the current tab does not reload, and the highlight
     * is updated either way. Back reuses onBackPressed, and the close button hides the popup
     * overlay.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_btn: {
                String currUrl = mWebView.getUrl();
                if (!currUrl.equals(AD_Address)) {
                    mWebView.loadUrl(AD_Address);
                }
                btnBackgroudSelect("ad");
                break;
            }
            case R.id.back_btn: {
                onBackPressed();
                break;
            }
            case R.id.btn_refresh:
            case R.id.btn_refresh_layout: {
                mWebView.reload();
                break;
            }
            case R.id.enroll_btn: {
                String currUrl = mWebView.getUrl();
                if (!currUrl.equals(Enroll_Address)) {
                    mWebView.loadUrl(Enroll_Address);
                }
                btnBackgroudSelect("enroll");
                break;
            }
            case R.id.forward_btn: {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }

                break;
            }
            case R.id.home_btn: {
                String currUrl = mWebView.getUrl();
                if (!currUrl.equals(Home_Address)) {
                    mWebView.loadUrl(Home_Address);
                }

                btnBackgroudSelect("home");
                break;
            }
            case R.id.img_close: {
                if (mContentView.isShown()) {
                    mContentView.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Handles back in priority order: full-screen video, then the popup overlay, then the page.
     * From home it shows the exit interstitial, from one of the three tab pages it returns home,
     * and elsewhere it steps back in history when it can. An exit interstitial load is requested
     * on every press, before any branch runs.
     */
    @Override
    public void onBackPressed() {
        AdManager.getInstance().loadInterstitialAd(this, "exit");
        if (isVideo) {
            isVideo = false;
            mBwebChClient.onHideCustomView();
            LogUtil.d("isVideo");
        } else if (mContentView.isShown()) {
            mContentView.setVisibility(View.GONE);
        } else {
            LogUtil.d("home");
            if (!mWebView.getUrl().equals(AD_Address) && !mWebView.getUrl().equals(MyPage_Address) && !mWebView.getUrl().equals(Enroll_Address)) {

                if (mWebView.getUrl().equals(Home_Address)) {
                    // backeyNow blocks repeated presses while the interstitial is pending or
                    // showing, and onError and onClose reset it. If the ad fails, the confirm
                    // dialog takes its place; the activity finishes only when the ad closes with
                    // CLOSE_EXIT.
                    if (backeyNow) {
                        return;
                    }
                    backeyNow = true;
                    AdManager.getInstance().showInterstitialAd(this, "exit", new AdListener() {
                        @Override
                        public void onShow(AdItem ad) {
                        }

                        @Override
                        public void onError(AdItem ad, AdError error) {
                            backeyNow = false;
                            showCloseDialog();
                            super.onError(ad, error);
                        }

                        @Override
                        public void onClose(AdItem ad, int type) {
                            backeyNow = false;
                            if (type == AdListener.CLOSE_EXIT) {
                                finish();
                            }
                        }
                    });
                } else {
                    // On a page other than the tabs with no history left, back does nothing.
                    if (mWebView.canGoBack()) {
                        LogUtil.d("goback");
                        mWebView.goBack();
                    }
                }
            } else {
                mWebView.loadUrl(Home_Address);
                btnBackgroudSelect("home");
            }
        }
        LogUtil.d("backkey");

    }

    /**
     * 닫기
     */
    private void showCloseDialog() {
        // Exit prompt used when the exit ad fails: the positive button finishes the activity and
        // the negative one only dismisses the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(TAG);
        alertDialog.setMessage("앱을 종료하시겠습니까?");
        alertDialog.setPositiveButton("종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Static, so the board code set by the bridge is shared by every instance of this activity;
     * reSizeImage reads it to choose the target width.
     */
    private static String currentBoardName = "";
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread. onDestroy sets it to null.
     */
    private Handler mHandler = new Handler();

    /**
     * Guards onBackPressed against starting the exit interstitial twice.
     */
    private boolean backeyNow = false;

    /**
     * Resolves a content Uri to a file-path Uri by reading the MediaStore DATA column of the first
     * row the query returns.
     */
    @SuppressLint("Range")
    public Uri uriToMediaPath(Uri uri) {
        String pictureImgPath = null;

        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToNext();

            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            pictureImgPath = cursor.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null)
            cursor.close();

        return Uri.parse(pictureImgPath);
    }

    /**
     * 사진 등록 방법 선택 화면을 띄운다.
     *
     * @param code
     * @param mktime
     */
    public void showPhoto(String code, String mktime) {
        // 실제 이미지 등록화면으로 넘어가는 부분
        this.code = code;
        this.mktime = mktime;
        // "regCar" gets the popup whose single-image option crops to 4:3 before upload. Every
        // other board code gets the community popup, whose single-image option uploads the picked
        // file without cropping. Both go through a storage-permission check on API 23+ first.
        if ("regCar".equals(code)) {
            showPhotoChooser();
        } else {
            showPhotoChooserFromCommunity();
        }
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    public void showPlayer(String url) {
        Log.e(TAG, "showplayer");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);

    }

    public static final String SET_URL = "set_url_address";
    public static final String TAG = "카보드";

    /**
     * Removes a pending bridge upload runnable before dropping the handler. The nulled mHandler
     * also stops getRotateImg's worker thread from posting an upload after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (mHandler != null && mFileUploadRunnable != null)
            mHandler.removeCallbacks(mFileUploadRunnable);

        mHandler = null;
        mFileUploadRunnable = null;
        super.onDestroy();
    }

    /**
     * 카메라로 사진 촬영 및 선별
     */
    private void GOCamera() {
        Intent imageCamera = new Intent("android.media.action.IMAGE_CAPTURE");

        String temp = "carboard_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        mImgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + FOLDER_NAME, temp));
        imageCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImgUri);
        startActivityForResult(imageCamera, PICK_FROM_CAMERA);
    }

    private void GOCameraNew() {
        // Camera action Intent 호출
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Intent imageCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            if (imageCamera.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mImgUri = FileProvider.getUriForFile(WebViewActivity.this, "co.kr.renvidor.fileprovider",
                                photoFile);
                        imageCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImgUri);
                        startActivityForResult(imageCamera, PICK_FROM_CAMERA);
                    } else {
                        mImgUri = Uri.fromFile(photoFile);
                        imageCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImgUri);
                        startActivityForResult(imageCamera, PICK_FROM_CAMERA);
                    }
                }
            }
        } else {
            Log.v("알림", "저장공간에 접근 불가능");
        }
    }

    /**
     * Only builds the path Pictures/RenviDor/carboard_<millis>.jpg and creates its folder; the
     * file itself appears when something writes to it. Two calls in the same millisecond return
     * the same name.
     */
    public File createImageFile() throws IOException {
        String imgFileName = "carboard_" + System.currentTimeMillis() + ".jpg";
        File imageFile = null;
        //PictureDirectory(실제 경로 : /storage/emulator/0/Pictures) 에 폴더 만들기.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + FOLDER_NAME);

        //디렉토리가 없으면 폴더 생성
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        imageFile = new File(storageDir, imgFileName);
        return imageFile;
    }

    /**
     * 기기에 저장된 갤러리에서 사진 선별
     */
    private void GOGallery() {
        // Picks one image from any openable source; the result goes through uriToFile and
        // getRotateImg without cropping. A failure to start the chooser is dropped silently.
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select photo"), PICK_FROM_GALLERY);

        } catch (Exception e) {

        }
    }

    /**
     * Picks one image for the crop flow; the result arrives as PICK_GALLERY_CROP_IMAGE, which then
     * starts the crop activity.
     */
    private void GOGalleryAndCrop() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_GALLERY_CROP_IMAGE);
    }

    public String getRealImagePath(Uri uriPath) {

        Cursor cursor = managedQuery(uriPath, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        String path = cursor.getString(column_index);

        return path;
    }

    /**
     * 손상된 이미지(사진) 판별
     *
     * @param path
     * @return
     */
    public boolean checkImage(String path) {
        // Decodes only the header (inJustDecodeBounds), so no pixel memory is allocated. A missing
        // or undecodable file leaves outWidth and outHeight at -1 and yields false, and so do null
        // and empty paths.
        try {
            if ((path == null) || (path.equals(""))) {
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);


            return ((options.outWidth > 0) && (options.outHeight > 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * image upload api 호출
     */
    private void uploadImages(JSONArray jsonArray) {

        // Runs on the main thread, posted by getRotateImgs. The progress dialog is closed before
        // any check, so an upload aborted for a missing code or mktime still removes it and shows
        // only the retry toast.
        ProgressDialogUtil.dismiss(mProgressPhoto);
        if (code == null || "".equals(code)) {
            Toast.makeText(WebViewActivity.this, "다시 시도해 주세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if (mktime == null || "".equals(mktime)) {
            Toast.makeText(WebViewActivity.this, "다시 시도해 주세요.", Toast.LENGTH_LONG).show();
            return;
        }

        Log.d("value", "PATH ARRAY -> " + jsonArray.toString());
        // The handler clears code and mktime on every response, so another upload needs a new
        // showPhoto call. A positive returnCode passes each object of the entity array to
        // loadImgUrl. Zero or less shows returnMessage in an alert when the decoder set one.
        GPClient client = callApi_upload(code, mktime, jsonArray, new IHttpHandler() {
            @Override
            public GBean handle(GBean parameter) {
                code = null;
                mktime = null;
                JSONArray array = (JSONArray) parameter.get("entity");
                // returnCode comes from the decoder in callApi_upload: 1 for a list of uploaded
                // files and 0 for a server message.
                int returnCode = (int) parameter.get("returnCode");
                String returnMessage = (String) parameter.get("returnMessage");
                if (returnCode > 0) {
                    if (array != null && array.length() > 0) {
                        GLog.d(array.toString());
                        JSONObject jo = null;
                        for (int i = 0; i < array.length(); i++) {
                            jo = JSONUtil.getObject(array, i);
                            loadImgUrl(jo);
                        }
                    }
                } else if (returnCode <= 0) {
                    if (returnMessage != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(WebViewActivity.this);
                        alert.setTitle("알림");
                        alert.setMessage(returnMessage);
                        alert.setPositiveButton("확인", null);
                        alert.setCancelable(true);
                        alert.show();
                    }
                }
                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Single-file form of uploadImages. After the code and mktime checks it also rejects a path
     * that checkImage cannot decode, which is how a null path from a failed rotation in
     * getRotateImg ends in the failure toast.
     */
    private void uploadImage(String path) {
        ProgressDialogUtil.dismiss(mProgressPhoto);
        if (code == null || "".equals(code)) {
            Toast.makeText(WebViewActivity.this, "다시 시도해 주세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if (mktime == null || "".equals(mktime)) {
            Toast.makeText(WebViewActivity.this, "다시 시도해 주세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if (!checkImage(path)) {
            Toast.makeText(this, "이미지 로드에 실패하였습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        // Wrapped in a one-element array so callApi_upload treats single and multiple uploads the
        // same way.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(path);
        GPClient client = callApi_upload(code, mktime, jsonArray, new IHttpHandler() {
            @Override
            public GBean handle(GBean parameter) {
                code = null;
                mktime = null;
                JSONArray array = (JSONArray) parameter.get("entity");
                int returnCode = (int) parameter.get("returnCode");
                String returnMessage = (String) parameter.get("returnMessage");
                if (returnCode > 0) {
                    if (array != null && array.length() > 0) {
                        GLog.d(array.toString());
                        JSONObject jo = null;
                        for (int i = 0; i < array.length(); i++) {
                            jo = JSONUtil.getObject(array, i);
                            loadImgUrl(jo);
                        }
                    }
                } else if (returnCode <= 0) {
                    if (returnMessage != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(WebViewActivity.this);
                        alert.setTitle("알림");
                        alert.setMessage(returnMessage);
                        alert.setPositiveButton("확인", null);
                        alert.setCancelable(true);
                        alert.show();
                    }
                }
                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * 이미지 업로드 요청을 만든다.
     *
     * @param code
     * @param time
     * @param filePathArray
     * @param handler
     * @return
     */
    private GPClient callApi_upload(String code, String time, JSONArray filePathArray, IHttpHandler handler) {
        // Builds the request but does not start it. The endpoint follows mIntCategoty: 1 is the
        // general board on SERVER_URL, 2 is the secure board on SERVER_URL2, and 0 yields no
        // client. code and mktime are sent as parameters, and each path in the array becomes one
        // "subfile[]" part through toFile.
        GPClient client = new GPClient(this);
        if (mIntCategoty == 0) {
            return null;
        } else if (mIntCategoty == 1) {
            client.setUri(SERVER_URL + "/proc/action_upok.php");
        } else if (mIntCategoty == 2) {
            client.setUri(SERVER_URL2 + "/proc/secu_action_upok.php");
        }

        client.addProgress();
        client.addParameter("code", code);
        client.addParameter("mktime", time);
        for (int i = 0; i < filePathArray.length(); i++) {
            try {
                client.addParameter("subfile[]", toFile(filePathArray.getString(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        client.setDecoder(new IHttpDecoder() {
            @Override
            public GBean decode(String response, Cookie[] cookies) {
                Log.d("exception", "결과-> " + response);
                GBean parameter = new GBean();
                try {
                    // Handles two response shapes. A script alert page such as <script
                    // language="javascript">alert("Too big");</script> has its prefix removed and
                    // is cut before the closing "); </script>, giving returnMessage Too big and
                    // returnCode 0. Otherwise the body must be a JSON array: a returnMessage key
                    // in its first object means an error (code 0), and anything else is the list
                    // of uploaded files (code 1).
                    if (response != null && response.length() > 0 && response.startsWith("<script language=\"javascript\">alert(\"")) {
                        response = response.replace("<script language=\"javascript\">alert(\"", "");
                        int endIndex = response.indexOf("\");</script>");
                        response = response.substring(0, endIndex);
                        parameter.put("returnMessage", response);
                        parameter.put("returnCode", 0);
                    } else {
                        // A body that is not a JSON array, or an empty array, throws here, and the
                        // exception is stored in the bean through putException instead of a
                        // returnCode.
                        JSONArray responseArr = new JSONArray(response);
                        if (responseArr.getJSONObject(0).has("returnMessage")) {
                            parameter.put("returnMessage", JSONUtil.getString(responseArr.getJSONObject(0), "returnMessage", ""));
                            parameter.put("returnCode", 0);
                        } else {
                            parameter.put("responseData", responseArr);
                            parameter.put("entity", responseArr);
                            parameter.put("returnCode", 1);
                            GLog.e(responseArr.toString());
                            parameter.put("cookies", cookies);
                        }
                    }
                } catch (Exception e) {
                    parameter.putException(e);
                }
                return parameter;
            }
        });

        // Failure handler built around the client's progress indicator. Like the success handler
        // it clears code and mktime, then toasts the errorMessage carried in the bean; it is added
        // before the caller's handler.
        client.addHandler(new GFailedExecute(client.getProgress()) {
            @Override
            public void failedExecute(GBean parameter) {
                WebViewActivity.this.code = null;
                mktime = null;
                Toast.makeText(WebViewActivity.this, (String) parameter.get("errorMessage"), Toast.LENGTH_LONG).show();
            }
        });
        client.addHandler(handler);
        return client;
    }

    /**
     * 업로드된 이미지 정보를 웹페이지에 넘겨준다.
     *
     * @param fileObj
     */
    private void loadImgUrl(JSONObject fileObj) {
        // Calls the page's Attack function with five string arguments taken from one server entry.
        // JSONObject.quote escapes each value into a JavaScript string literal, so a file name
        // like a"b.jpg is passed as "a\"b.jpg" and cannot end the argument early. Missing keys
        // become empty strings, and a null or empty object is skipped.
        if (fileObj != null && fileObj.length() > 0) {
            String fileType = JSONUtil.getString(fileObj, "fileType", "");
            String dbFtpDir = JSONUtil.getString(fileObj, "dbFtpDir", "");
            String fileName = JSONUtil.getString(fileObj, "sfileName", "");
            String fileNameOrigin = JSONUtil.getString(fileObj, "ofileName", "");
            String fileSize = JSONUtil.getString(fileObj, "fileSize", "");
            String loadUrl2 = "Attack(";
            loadUrl2 += JSONObject.quote(fileType);
            loadUrl2 += ", " + JSONObject.quote(dbFtpDir);
            loadUrl2 += ", " + JSONObject.quote(fileName);
            loadUrl2 += ", " + JSONObject.quote(fileNameOrigin);
            loadUrl2 += ", " + JSONObject.quote(fileSize) + ")";

            GLog.e(loadUrl2);
            // The script result is ignored because no callback is passed.
            mWebView.evaluateJavascript(loadUrl2, null);
        }
    }

    /**
     * Turns a null or empty path into null instead of a File; callApi_upload passes the result
     * straight to addParameter.
     */
    public File toFile(String filePath) {
        File file = null;
        if (filePath != null && !"".equals(filePath)) {
            file = new File(filePath);
        }
        return file;
    }

    /***
     * 이미지 절대 경로 얻기
     *
     * @param props_name
     * @return File
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private File uriToFile(Uri props_name) {
        // Maps a gallery Uri to a File in one of three ways. If the path contains ':', the Uri is
        // treated as a document Uri: a document id such as image:42 is split to 42 and looked up
        // by _ID in external MediaStore images to read the DATA column. Any other content Uri has
        // its own DATA column queried, and other schemes use the Uri path directly. When no row is
        // found, the File has an empty path.
        String filePath = "";
        if(props_name.getPath().contains(":")){
            String wholeID = DocumentsContract.getDocumentId(props_name);
            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];

            String[] column = { MediaStore.Images.Media.DATA };

            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[]{ id }, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();

        }else{
            String[] proj = { MediaStore.Images.Media.DATA };
            if (props_name.getScheme().equalsIgnoreCase("content")) {
                Cursor cursor = getContentResolver().query(props_name, proj, null, null, null);
                while (cursor.moveToFirst()) {
                    filePath = cursor.getString(cursor.getColumnIndex(proj[0]));
                    break;
                }
                cursor.close();
            } else {
                filePath = props_name.getPath();
            }
        }

        return new File(filePath);
    }

    /**
     * 이미지 편집 기능
     */
    public void cropImage() {
        // Starts an external 4:3 crop of mImgUri into a new createImageFile target, and
        // mCropedPath keeps the output path for PICK_CROP_IMAGE. Read and write access to both
        // Uris is granted to the first activity that resolves the crop action, and the started
        // intent is made explicit to that same activity so the grants match the app that runs. If
        // nothing resolves, a cancel toast is shown and no result arrives.
        File output = null;
        try {
            output = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (output != null) {
            mCropedPath = output.getAbsolutePath();
            //Uri that the final image will be edited into


            mCropImgUri = FileProvider.getUriForFile(WebViewActivity.this, "co.kr.renvidor.fileprovider",
                    output);

            grantUriPermission("com.android.camera", mImgUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent = new Intent("com.android.camera.action.CROP");

            //Image data and image type
            intent.setDataAndType(mImgUri, "image/*");
            //Obtain activities
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                grantUriPermission(list.get(0).activityInfo.packageName, mImgUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (list.size() == 0) {
                Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.", Toast.LENGTH_SHORT).show();

                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The crop, aspect and scale extras are read by the crop activity. EXTRA_OUTPUT
                // points it at mCropImgUri so the result is written to a file, and the flags let
                // it read mImgUri and write the output.
                intent.putExtra("crop", "true");

                ///4:3비율
                intent.putExtra("aspectX", 4);
                intent.putExtra("aspectY", 3);

                //Scale must be enabled
                intent.putExtra("scale", true);
                //FLAG/s
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra("return-data", true);
                //The cropped image is written to mCropImgUri
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImgUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                // Copy of the crop intent that keeps all extras and flags; only the copy is given
                // an explicit component and started.
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                grantUriPermission(res.activityInfo.packageName, mCropImgUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, PICK_CROP_IMAGE);
            }

        }


    }

    public void cropImageNew() {
        try {
            //Output = file ex.test.jpg  , Input = uri ex.content://45194
            //(input) mImgUri -> (output) mCropImgUri
            File tempFile = null;
            try {
                tempFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            File tempDirectory = new File(Environment.getExternalStorageDirectory() + FOLDER_NAME);
            File tempPhoto = new File(tempDirectory.toString(), tempFile.getName());
            mCropedPath = tempPhoto.getAbsolutePath();
            mCropImgUri = FileProvider.getUriForFile(WebViewActivity.this, "co.kr.renvidor.fileprovider", tempPhoto);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            grantUriPermission(getPackageName(), mImgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(mImgUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 16);
            intent.putExtra("aspectY", 10);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImgUri);
            startActivityForResult(intent, PICK_CROP_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two independent passes. First, a switch on the photo-upload codes runs only for
     * RESULT_OK, and any other result clears mImgUri and mCropedPath. Then the file-input
     * callbacks are handled for every result code, so a pending WebView callback is answered even
     * on cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        LogUtil.d("[onActivityResult] requestCode=" + String.valueOf(requestCode));
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_CAMERA: {
                    // Camera output goes straight to cropping; the media scan of the original file
                    // runs alongside, and its completion is ignored.
                    cropImage();
                    MediaScannerConnection.scanFile(WebViewActivity.this, new String[]{mImgUri.getPath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    break;
                }

                case PICK_FROM_GALLERY: {
                    // Single gallery pick without cropping: resolved to a file, then sent through
                    // rotation and upload.
                    Uri imgUri = data.getData();
                    if (imgUri != null) {
                        File file = uriToFile(imgUri);
                        getRotateImg(file.getAbsolutePath());
                    }
                    break;
                }

                // Decodes the crop output in mCropedPath and re-encodes it as a quality-100 JPEG
                // at Pictures/RenviDor/Carboard_<millis>.jpg. That copy, not the crop file, is
                // rotated, uploaded and added to the media index.
                case PICK_CROP_IMAGE: {
                    //검색 Path
                    String pathExternal = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    //찾을 path
                    String storagePath = pathExternal + "/RenviDor/Carboard_" + System.currentTimeMillis() + ".jpg";

                    //파일 객체 생성
                    File copyFile = new File(storagePath);

                    //Bitmap으로 bm에 디코딩
                    Bitmap bm = BitmapFactory.decodeFile(mCropedPath);

                    //파일 스트림
                    FileOutputStream out = null;
                    try {
                        //파일에 쓰기 객체
                        out = new FileOutputStream(copyFile);
                        //비트맵 파일 압축
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        //강제 디스크 쓰기
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // closeQuietly covers the case where compress throws before close runs;
                        // after a normal close the second close has no effect.
                        IOUtils.closeQuietly(out);
                    }

                    getRotateImg(copyFile.getPath());

                    new SingleMediaScanner(getApplicationContext(), copyFile);
                    break;
                }
                case PICK_GALLERY_CROP_IMAGE: {
                    // Gallery pick for the 4:3 crop flow. The crop app writes into a new file in
                    // the external-storage RenviDor folder, whose path stays in testUri until
                    // PICK_CROP_GALLERY. If no crop app exists, the attempt ends with a cancel
                    // toast.
                    mImgUri = data.getData();
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(mImgUri, "image/*");
                    //This Intent will call external application that used for image cropping
                    intent.putExtra("crop", "true"); //Crop enable
                    intent.putExtra("aspectX", 4);//aspect ratio
                    intent.putExtra("aspectY", 3);
                    //Create folder and file
                    testUri = Environment.getExternalStorageDirectory().toString() + "/RenviDor/Carboard_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(testUri);
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        Log.e("io", e.getMessage());
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    try {
                        startActivityForResult(intent, PICK_CROP_GALLERY);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Reads the crop output from testUri and re-encodes it as a quality-100 JPEG under
                // a new Carboard_<millis>.jpg name, then rotates, uploads and scans that copy.
                case PICK_CROP_GALLERY: {
                    // It is cropped image and saved into file on your system
                    String galleryPath = Environment.getExternalStorageDirectory().toString() + "/RenviDor/Carboard_" + System.currentTimeMillis() + ".jpg";
                    File copyGalleryFile = new File(galleryPath);
                    Bitmap mPhotoCropImage = BitmapFactory.decodeFile(testUri);
                    FileOutputStream galleryFOS = null;
                    try {
                        galleryFOS = new FileOutputStream(copyGalleryFile);
                        mPhotoCropImage.compress(Bitmap.CompressFormat.JPEG, 100, galleryFOS);
                        galleryFOS.flush();
                        galleryFOS.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(galleryFOS);
                    }
                    getRotateImg(copyGalleryFile.getPath());
                    new SingleMediaScanner(getApplicationContext(), copyGalleryFile);
                    break;
                }
                // Multi-select gallery result: the all_path string array becomes a JSONArray for
                // getRotateImgs, which resizes every image and uploads them all in one request.
                case 9999:
                    String[] path = data.getStringArrayExtra("all_path");
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < path.length; i++) {
                        Log.d("where", " i : " + i + " -> " + path[i]);
                        jsonArray.put(path[i]);
                    }

                    try {
                        getRotateImgs(jsonArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        } else {
            mImgUri = null;
            mCropedPath = null;
        }
        if (requestCode == FILECHOOSER_NORMAL_REQ_CODE && mValuecallback != null) {
            Uri result = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
            } else {
                if (data != null && resultCode == RESULT_OK) {
                    result = uriToMediaPath(data.getData());
                }
            }
            mValuecallback.onReceiveValue(result);
            mValuecallback = null;
        }

        // Old-style single-file input: a cancel or missing data sends null, and the callback is
        // cleared so the next input can open a chooser.
        if (requestCode == FILECHOOSER_NORMAL_REQ_CODE) {
            if (filePathCallbackNormal == null) return;
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            filePathCallbackNormal.onReceiveValue(result);
            filePathCallbackNormal = null;
        } else if (requestCode == FILECHOOSER_LOLLIPOP_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filePathCallbackLollipop == null) return;
                if (data != null && data.getDataString() != null) {
                    filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                } else {
                    Uri[] results = null;
                    if (cameraPath != null) {
                        results = new Uri[]{Uri.parse(cameraPath)};
                    }
                    filePathCallbackLollipop.onReceiveValue(results);
                }
                filePathCallbackLollipop = null;
            }
        } else if (requestCode == FILECHOOSER_LOLLIPOP_REQ_MULTIPLE_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Multi-selection result from onShowFileChooser. ClipData carries several picks,
                // so three selected photos give a three-element Uri array in selection order. No
                // data at all means the camera route, whose file is returned only on RESULT_OK. A
                // single data Uri or a cancel goes through parseResult. Whenever a callback was
                // pending, cameraPath and the callback are cleared afterwards.
                Uri[] results = new Uri[]{};
                if (filePathCallbackLollipop == null) return;
                if (data != null && data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    int currentItem = 0;
                    results = new Uri[count];
                    while (currentItem < count) {
                        Uri fileUri = data.getClipData().getItemAt(currentItem).getUri();
                        results[currentItem] = fileUri;
                        currentItem = currentItem + 1;
                    }
                    filePathCallbackLollipop.onReceiveValue(results);
                } else if (data == null) {
                    if (cameraPath != null) {
                        // the camera wrote the photo only when it reports success
                        results = resultCode == RESULT_OK ? new Uri[]{Uri.parse(cameraPath)} : null;
                        filePathCallbackLollipop.onReceiveValue(results);
                    } else {
                        results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                        filePathCallbackLollipop.onReceiveValue(results);
                    }
                } else {
                    results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    filePathCallbackLollipop.onReceiveValue(results);
                }
                cameraPath = null;
                filePathCallbackLollipop = null;
            }
        }

    }


    /**
     * 저장공간 권한을 확인한 뒤 사진 등록 방법을 묻는다.
     */
    private void showPhotoChooser() {
        // On API 23+, a missing storage permission triggers only the request, and the popup opens
        // on a later attempt once it is granted. The permissions list, not addPermission's return
        // value, decides whether to ask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<String>();
            List<String> permissionsNeeded = new ArrayList<String>();
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("저장공간");

            if (permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_READ_PERMISSIONS);
            } else {
                showPhotoChooserPopup();
            }
        } else {
            showPhotoChooserPopup();
        }
    }

    /**
     * Choice 0 takes a photo, asking for CAMERA first on API 23+ when needed. Choice 1 picks one
     * gallery image for 4:3 cropping. Choice 2 opens CustomGalleryActivity for multi-select under
     * request code 9999. The dialog is dismissed after any choice.
     */
    private void showPhotoChooserPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] dataItem = new String[]{"사진 촬영", "앨범 개별등록", "앨범 다중등록"};

        builder.setTitle("사진 등록");
        builder.setSingleChoiceItems(dataItem, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            fuckMarshMallowCamera();
                        } else {
                            GOCameraNew();
                        }
                    } else {
                        GOCameraNew();
                    }
                } else if (which == 1) {
                    GOGalleryAndCrop();
                } else if (which == 2) {
                    //다중선택
                    startActivityForResult(new Intent(WebViewActivity.this, CustomGalleryActivity.class), 9999);
                } else if (which == 3) {
                    GOGallery();
                }
                dialog.dismiss();
            }

        });
        builder.show();
    }

    /**
     * Same three choices as showPhotoChooserPopup, except that the single gallery pick goes
     * through GOGallery and is uploaded without cropping.
     */
    private void showPhotoChooserFromCommunityPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("사진 등록");

        String[] dataItem = new String[]{"사진 촬영", "앨범 개별등록", "앨범 다중등록"};

        builder.setSingleChoiceItems(dataItem, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            fuckMarshMallowCamera();
                        } else {
                            GOCameraNew();
                        }
                    } else {
                        GOCameraNew();
                    }
                } else if (which == 1) {
                    GOGallery();
                } else if (which == 2) {
                    // 다중선택
                    startActivityForResult(new Intent(WebViewActivity.this, CustomGalleryActivity.class), 9999);
                } else if (which == 3) {
                    GOGallery();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Storage-permission gate for the community popup, working like showPhotoChooser.
     */
    private void showPhotoChooserFromCommunity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<String>();
            List<String> permissionsNeeded = new ArrayList<String>();
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("저장공간");

            if (permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_READ_PERMISSIONS);
            } else {
                showPhotoChooserFromCommunityPopup();
            }
        } else {
            showPhotoChooserFromCommunityPopup();
        }
    }

    /**
     * Worker thread of the latest getRotateImg or getRotateImgs call; each call replaces the
     * reference with a new thread.
     */
    private Thread mThread = null;

    /**
     * 다중 이미지일 경우 이미지 회전 및 리사이징을 해준다.
     */
    public void getRotateImgs(final JSONArray startRePathArray) {
        // Processes the multi-select paths off the main thread. An image whose orientation is not
        // 0 is first re-encoded upright into RenviDor/temp.jpg, and every image is then resized by
        // reSizeImage. The resulting paths are uploaded together from the main thread, and empty
        // or unreadable entries are skipped. The progress dialog is shown before the thread starts
        // and closed by uploadImages.
        if (startRePathArray == null) {
            return;
        }
        if (mThread != null && mThread.isAlive()) {
            LogUtil.e("카보드", "종료");
            mThread.destroy();
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap src = null;
                Bitmap dst = null;
                JSONArray rePathArray = new JSONArray();
                for (int i = 0; i < startRePathArray.length(); i++) {
                    String path = null;
                    try {
                        path = startRePathArray.getString(i);
                    } catch (Exception e) {
                    }
                    if (path == null || path.length() <= 0) {
                        continue;
                    }

                    int degree = ImageUtil.getPhotoOrientationDegree(path);
                    Log.d("value", "각도 : " + degree);

                    //갤러리에서 다중선택한 경우 회전값이 0으로 나온다.
                    try {
                        // Degree 0 needs no pixel work before resizing, and reSizeImage works on a
                        // copy, so the original file is left in place.
                        if (degree == 0) {
                            //해당사진의 위치를 가져와서 리사이징을 시작한다.
                            path = reSizeImage(path);

                            if (!TextUtils.isEmpty(path)) {
                                Log.d("where", "이미지 첨부 : " + path);
                                rePathArray.put(path);
                            }
                        } else {
                            src = ImageUtil.getRotatedBitmap(path, degree);
                            //회전값을 0으로 고친다.
                            dst = ImageUtil.rotate(src, 0);
                            // temp.jpg is reused for every rotated image. This works because the
                            // loop is sequential and reSizeImage copies it to a unique
                            // Carboard_<millis>.jpg before the next iteration overwrites it.
                            byte[] data = bitmapToByteArray(dst);

                            //임시 파일 만들기
                            String path_string = new File
                                    (Environment.getExternalStorageDirectory() + FOLDER_NAME, "temp.jpg").getAbsolutePath();

                            FileOutputStream fos = null;

                            try {
                                fos = new FileOutputStream(path_string);
                                fos.write(data);
                            } catch (Exception e) {
                                path_string = null;
                                e.printStackTrace();
                            } finally {
                                if (fos != null)
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                            }
                            //해당사진의 위치를 가져와서 리사이징을 시작한다.
                            rePathArray.put(reSizeImage(path_string));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Both bitmaps are recycled after each image, so a long selection does not
                        // keep full-size bitmaps alive.
                        if (dst != null) {
                            dst.recycle();
                        }
                        if (src != null) {
                            src.recycle();
                        }
                    }
                }


                // uploadImages touches dialogs, toasts and the WebView, so it is posted to the
                // main looper; a delay of 0 only queues it.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadImages(rePathArray);
                    }
                }, 0);

            }
        });
        // Shown on the calling main thread before the worker starts; setCancelable(false) keeps
        // the user from dismissing it while images are processed.
        mProgressPhoto = ProgressDialogUtil.show(this, mProgressPhoto, -1);
        mProgressPhoto.setCancelable(false);
        mThread.start();
    }

    /**
     * 사진의 회전 정보를 반영해 저장한 뒤 업로드한다.
     */
    public void getRotateImg(final String path) {
        // Single-image variant. An upright photo (degree 0) is uploaded as it is; otherwise the
        // rotated bitmap is written to the app's external files directory as <millis>.jpg and that
        // file is uploaded. Unlike getRotateImgs there is no resizing. Any exception still posts
        // uploadImage(null), so the progress dialog is closed and a failure toast appears.
        LogUtil.d("[getRotateImg] path=" + path);
        if (path == null) {
            return;
        }
        if (mThread != null && mThread.isAlive()) {
            LogUtil.e("카보드", "종료");
            mThread.destroy();
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap src = null;
                FileOutputStream fos = null;
                int degree = ImageUtil.getPhotoOrientationDegree(path);
                try {
                    //회전값이 0이면 원본을 그대로 올린다.
                    if (degree == 0) {
                        if (mHandler != null) mHandler.post(new Runnable() { // null once the screen is destroyed
                            @Override
                            public void run() {
                                LogUtil.e("그냥 불러옴");
                                uploadImage(path);
                            }
                        });
                    } else {
                        src = ImageUtil.getRotatedBitmap(path, degree);

                        //파일 만들기
                        byte[] data = bitmapToByteArray(src);
                        // getExternalFilesDir(null) is the app-specific directory, which needs no
                        // storage permission on API 19+.
                        String path1 = new File(getExternalFilesDir(null), System.currentTimeMillis() + ".jpg").getAbsolutePath();

                        try {
                            fos = new FileOutputStream(path1);
                            fos.write(data);
                        } catch (Exception e) {
                            // A failed write leaves path1 null, which uploadImage's checkImage
                            // then rejects.
                            path1 = null;
                            e.printStackTrace();
                        } finally {
                            if (fos != null)
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                        }

                        final String path2 = path1;
                        if (mHandler != null) mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e("카보드", "돌려서보냄");
                                uploadImage(path2);
                            }
                        });


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mHandler != null) mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("카보드", "Exception");
                            uploadImage(null);
                        }
                    });
                } finally {
                    if (src != null) {
                        src.recycle();
                    }
                }
            }
        });
        mProgressPhoto = ProgressDialogUtil.show(this, mProgressPhoto, -1);
        mProgressPhoto.setCancelable(false);
        mThread.start();
    }

    /**
     * Encodes as JPEG at quality 100 and holds the whole encoded image in memory as one array.
     */
    public byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    private void destroyWebView() {
        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.clearFormData();
            mWebView.clearView();
            mWebView.clearCache(true);
            mWebView.clearAnimation();
            mWebView.clearFocus();
            mWebView.clearHistory();
            mWebView.clearMatches();
            mWebView.clearSslPreferences();
            mWebView.destroyDrawingCache();
            mWebView.destroy();
        }

        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /*Re-Sizing function*/
    protected String reSizeImage(String path) {
        // Copies the source to RenviDor/Carboard_<millis>.jpg in external storage, overwrites that
        // copy with a scaled JPEG and returns its path, or null on failure. The scale factor uses
        // the full-size dimensions, while the pixels come from a half-size decode. Example: a
        // 4000x3000 photo decodes to about 2000x1500, the ratio on a general board is 800/4000 =
        // 0.2, and the saved image is 800x600.
        LogUtil.d("[reSizeImage] path=" + path);
        File writeFile = new File(Environment.getExternalStorageDirectory() + FOLDER_NAME);
        writeFile.mkdirs();
        String new_path = writeFile + File.separator + "Carboard_" + System.currentTimeMillis() + ".jpg";

        // The source file is only copied, so the original stays where it was; only the copy is
        // rewritten below.
        moveFile(path, new_path);

        File tempFile = new File(new_path);
        String path1 = new_path;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 2;
        // bitmap 생성
        Bitmap bmp1 = BitmapFactory.decodeFile(new_path, opt);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        //When inJustDecodeBounds is set to true the decoder will return null (no bitmap), but the out... fields will still be set,
        // allowing the caller to query the bitmap without having to allocate the memory for its pixels.
        // 너비, 높이 값 읽어오기
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new_path, bitmapOptions);


        float _width = bitmapOptions.outWidth;
        float _height = bitmapOptions.outHeight;
        float _newWidth;
        float _newHeight;

        int _bmpWidth = bmp1.getWidth();
        int _bmpHeight = bmp1.getHeight();

        float _ratio = 0;

        // "regCar" always scales to 640 wide, up or down, so a 320-wide image has ratio 2.0. Other
        // boards shrink anything wider than 800 to 800 wide and keep narrower images at ratio 1.0.
        if ("regCar".equals(currentBoardName)) {
            float maxWidth = 640.f;
            _ratio = maxWidth / _width;
        } else {
            if (_width > 800) {
                float maxWidth = 800.f; //In que case, put the max width
                _ratio = maxWidth / _width;
            } else {
                _ratio = 1.0f;
            }
        }
        _newWidth = _width * _ratio;
        _newHeight = _height * _ratio;

        Log.d("where", "ratio : " + _ratio);
        Log.d("where", "width : " + _width + "  newWidth : " + _newWidth);
        Log.d("where", "height : " + _height + "  newHeight : " + _newHeight);

        FileOutputStream fOut = null;

        try {
            tempFile.createNewFile();
            fOut = new FileOutputStream(tempFile);
            // The first compress writes a quality-70 JPEG of the half-size bitmap into the copy.
            // Only if it succeeds is the scaled bitmap written over the same path at quality 100
            // by saveCouponAlbum, and that final file is the one uploaded.
            if (bmp1.compress(Bitmap.CompressFormat.JPEG, 70, fOut)) {
                Bitmap bitmap = Bitmap.createScaledBitmap(bmp1, (int) _newWidth, (int) _newHeight, true);
                path1 = saveCouponAlbum(bitmap, new_path);
                Log.d("where", "ㄱ2ㄱ22ㄱㄱㄱ: " + path1);
                File file2 = new File(path1);
                new SingleMediaScanner(this, file2);
            } else {
                Log.d("where", "여기 ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("where", "reSizeImage 1 : " + e.getMessage());
            path1 = null;
        } finally {
            try {
                fOut.close();
            } catch (IOException e) {
                Log.d("exception", "reSizeImage 2 : " + e.getMessage());
                e.printStackTrace();
            }
        }

        return path1;
    }

    /**
     * 비트맵을 지정한 경로에 JPEG로 저장합니다.
     */
    public String saveCouponAlbum(Bitmap icon, String path) {

        // Writes the bitmap to the given path as JPEG 100, queues a media scan and returns the
        // path; it returns null only when the file cannot be opened. The mkdirs call creates the
        // external-storage RenviDor folder whatever folder the path names.
        new File(Environment.getExternalStorageDirectory() + FOLDER_NAME).mkdirs();

        OutputStream outStream = null;
        try {
            File file = new File(path);

            outStream = new FileOutputStream(file);
            // 파일로 저장
            icon.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            new SingleMediaScanner(this, file);
            Log.d("where", "저장에 성공하였습니다!.");
            return file.getPath();
        } catch (FileNotFoundException e) {
            Log.d("where", "저장에 실패하였습니다!.");
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(outStream);
        }
        return null;
    }

    /**
     * Copies rather than moves: the bytes are transferred with FileChannel.transferTo and the
     * source file is left untouched. Returns true after the copy and a media scan of the
     * destination, and false on an I/O error during the transfer.
     */
    public boolean moveFile(String inputPath, String outputPath) {
        Log.d("value", "source : " + inputPath);
        Log.d("value", "dest : " + outputPath);
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(inputPath);
            fileOutputStream = new FileOutputStream(outputPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        FileChannel inChannel = fileInputStream.getChannel();
        FileChannel outChannel = fileOutputStream.getChannel();
        try {
            long size = inChannel.size();
            Log.d("value", "size : " + size);
            inChannel.transferTo(0, size, outChannel);

            outChannel.close();
            inChannel.close();
            fileOutputStream.close();
            fileInputStream.close();


            File file2 = new File(outputPath);
            new SingleMediaScanner(this, file2);
            return true;

        } catch (IOException e) {
            e.printStackTrace();

        }

        return false;
    }

    /**
     * Exposed to pages as window.HybridApp. Its methods run on a WebView background thread, so
     * each method with a body posts its UI work to mHandler on the main thread.
     */
    public class AndroidBridge {
        private int bridgeCounter = 0;

        @JavascriptInterface
        public void sortDistance() {
            // 웹페이지에서 호출하지만 앱에서는 처리할 것이 없다.
        }

        /**
         * 일반게시판 사진 등록
         *
         * @param code
         * @param mktime
         */
        @JavascriptInterface
        public void uploadPhoto(final String code, final String mktime) {
            // Starts a general-board upload. Category 1 selects the SERVER_URL endpoint, and the
            // board code is stored for reSizeImage's width rule before showPhoto opens the
            // chooser. Without storage permission on API 23+ it only asks for it, and the page
            // must call again after the grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    fuckMarshMallowFile();
                } else {
                    mFileUploadRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.e("where", "HybridApp : uploadPhoto(" + code + "<--->" + mktime + ")");
                            mIntCategoty = 1;
                            currentBoardName = code;
                            showPhoto(code, mktime);
                        }
                    };
                    mHandler.post(mFileUploadRunnable);
                }
            } else {
                mFileUploadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.e("where", "HybridApp : uploadPhoto(" + code + "<--->" + mktime + ")");
                        mIntCategoty = 1;
                        currentBoardName = code;
                        showPhoto(code, mktime);

                    }
                };
                mHandler.post(mFileUploadRunnable);
            }
        }


        /**
         * 보안게시판 사진 등록
         *
         * @param code
         * @param mktime
         */
        @JavascriptInterface
        public void uploadPhotoSecu(final String code, final String mktime) {
            // Secure-board counterpart of uploadPhoto, identical except for category 2, which
            // sends the upload to the secure endpoint on SERVER_URL2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    fuckMarshMallowFile();
                } else {
                    mFileUploadRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.e("where", "HybridApp : uploadPhoto(" + code + "<--->" + mktime + ")");
                            mIntCategoty = 2;
                            currentBoardName = code;
                            showPhoto(code, mktime);

                        }
                    };
                    mHandler.post(mFileUploadRunnable);
                }
            } else {
                mFileUploadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.e("where", "HybridApp : uploadPhoto(" + code + "<--->" + mktime + ")");
                        mIntCategoty = 2;
                        currentBoardName = code;
                        showPhoto(code, mktime);

                    }
                };
                mHandler.post(mFileUploadRunnable);
            }
        }

        /**
         * Opens the movie URL in an external viewer through showPlayer on the main thread.
         */
        @JavascriptInterface
        public void daumPlayer(final String movieSrc) {
            mDaumPlayerRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "HybridApp : daumPlayer(" + movieSrc + ")");
                    showPlayer(movieSrc);
                }
            };
            mHandler.post(mDaumPlayerRunnable);
        }
    }

    /**
     * 새탭(new window) 지원을 위한 WebChromeClient
     */
    private class BBwebChClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        /**
         * mCustomViewContainer is inflated once and then reused; mCustomView is the full-screen
         * view currently shown, or null.
         */
        FrameLayout mCustomViewContainer = null;
        View mCustomView = null;

        /**
         * Handles new windows from the main page. Any earlier popup is removed, a fresh WebView
         * from layout web2 is configured and placed in mContentView, and it is handed back through
         * the WebViewTransport. Sending resultMsg completes the creation, and returning true tells
         * WebView a window was made, so at most one popup exists at a time.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            LogUtil.d("BBwebChClient.onCreateWindow!");
            mContentView.setVisibility(View.VISIBLE);
            mContentView.removeAllViews();
            //커스텀 웹뷰로 기존 웹뷰 위에 새탭을 덮어씌운다.

            mSubViewContainer = LayoutInflater.from(WebViewActivity.this).inflate(R.layout.web2, null);
            childView = mSubViewContainer.findViewById(R.id.CommonWebView2);
            newProgressBar = mSubViewContainer.findViewById(R.id.new_window_progressBar);
            newWindowTitle = mSubViewContainer.findViewById(R.id.new_window_title);

            childView.getSettings().setJavaScriptEnabled(true);
            childView.getSettings().setUseWideViewPort(true);
            //확대/축소 지원
            childView.getSettings().setSupportZoom(true);
            childView.getSettings().setBuiltInZoomControls(true);
            //줌 버튼은 숨김
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                childView.getSettings().setDisplayZoomControls(false);

            childView.setWebViewClient(new CommonWebClient());
            childView.setWebChromeClient(new CommonWebChromeClient());

            // Enable focus for WebView
            childView.setFocusable(true);
            childView.setClickable(true);
            // Requests focus on touch down or up when the view lacks it; returning false leaves
            // the touch to the WebView's own handling.
            childView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_UP)) {
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                    }
                    return false;
                }

            });
            //  안바꿔주면 화면이 나오지 않는다.
            childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            mContentView.addView(mSubViewContainer, COVER_SCREEN_PARAMS);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onProgressChanged(WebView mWebView, int newProgress) {
            pb.setProgress(newProgress);
        }

        /**
         * Page alerts and confirms become native dialogs that cannot be cancelled, so every dialog
         * ends in result.confirm() or result.cancel(). WebView holds the page's script until one
         * of them is called.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext()).setTitle("카보드").setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setCancelable(false).create().show();

            return true;
        }

        //Handling Confirm Dialog
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext()).setTitle("카보드").setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setCancelable(false).create().show();

            return true;
        }


        @Override
        public boolean onJsBeforeUnload(WebView view, java.lang.String url, java.lang.String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        /**
         * Shows a page's full-screen view in a container added over the activity content. A second
         * request while one is showing is refused at once through its own callback. The container
         * consumes all touches, and isVideo lets onBackPressed route back to onHideCustomView.
         */
        @Override
        public void onShowCustomView(android.view.View view, WebChromeClient.CustomViewCallback callback) {
            LogUtil.d("onShowCustomView");
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            if (mCustomViewContainer == null) {
                mCustomViewContainer = (FrameLayout) InflateUtil.inflate(WebViewActivity.this, R.layout.base_video, null);
                addContentView(mCustomViewContainer,
                        new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            }
            mCustomViewContainer.addView(view);
            isVideo = true;
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });

            Toast.makeText(view.getContext(), "로딩중입니다.", Toast.LENGTH_SHORT).show();

        }

        /**
         * Reverses onShowCustomView and reports the view gone through the stored callback; does
         * nothing when no custom view is showing.
         */
        @Override
        public void onHideCustomView() {
            if (mCustomView == null)
                return;
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            isVideo = false;
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
            LogUtil.d("set it to webVew");
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e(TAG, "oncompletion");
            // 미디어 플레이어를 끝낸다.
            mp.stop();
            mp.release();

			/* 플레이가 끝났으면 화면에서 제거한다. close custom view */
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        /**
         * Page geolocation requests get a native allow/block prompt; allow grants the origin for
         * this session only, because retain is false.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String myOrigin, final GeolocationPermissions.Callback myCallback) {
            AlertDialog.Builder myOkCancelDialog = new AlertDialog.Builder(WebViewActivity.this);

            myOkCancelDialog.setMessage("카보드에서 내 기기의 위치에 액세스 하려고 합니다.");

            myOkCancelDialog.setPositiveButton("허용", new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Tell the WebView Permission has been granted
                    myCallback.invoke(myOrigin, true, false);
                }
            }
            );

            myOkCancelDialog.setNegativeButton("차단", new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }
            );

            myOkCancelDialog.create();
            myOkCancelDialog.show();
        }


        /**
         * for Android 3.0+, -- optional for normal input file
         *
         * @param uploadMsg
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Not part of the public WebChromeClient API: older WebView versions look these
            // openFileChooser overloads up by name. Stores the callback for
            // FILECHOOSER_NORMAL_REQ_CODE and opens a single-image picker whatever acceptType
            // says.
            Log.d("MainActivity", "3.0+");
            filePathCallbackNormal = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_NORMAL_REQ_CODE);
        }

        /**
         * for Android 4.1+, -- optional for normal input file
         *
         * @param uploadMsg
         * @param acceptType types
         * @param capture
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The three-argument form only forwards to the two-argument one, ignoring capture.
            Log.d("MainActivity", "4.1+");
            openFileChooser(uploadMsg, acceptType);

        }

        /**
         * for Android 5.0+, -- optional for normal input file
         *
         * @param webView
         * @param filePathCallback
         * @param fileChooserParams param[0] == image/*, param[1] == capture
         * @return boolean true if a customized file choose dialog.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning false without keeping the callback tells WebView the input was not
            // handled, as happens when storage or camera permission is requested first. Returning
            // true obliges onActivityResult to answer filePathCallbackLollipop exactly once. A
            // callback still pending from an earlier input is answered with null before it is
            // replaced.
            Log.d("MainActivity", "5.0+");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    fuckMarshMallowFile();
                    return false;
                }
            }

            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
            }

            filePathCallbackLollipop = filePathCallback;

            File imageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RenviDor");
            if (!imageFolder.exists()) {
                imageFolder.mkdirs();
            }


            // Prepares a camera target on every call, even for plain picks, so a camera choice in
            // the chooser writes to a known file. cameraPath keeps it as a file: string for the
            // no-data case in onActivityResult. On API 24+ the target is a FileProvider content
            // Uri.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File photoFile = createImageFile();
                    cameraPath = "file:" + photoFile.getAbsolutePath();
                    if (photoFile != null) {
                        cameraImageUri = FileProvider.getUriForFile(WebViewActivity.this, "co.kr.renvidor.fileprovider",
                                photoFile);
                        grantUriPermission(getPackageName(), cameraImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                } else {
                    cameraImageUri = Uri.fromFile(createImageFile()); // save to the private variable
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            String[] acceptTypes;
            String mimeType;
            acceptTypes = new String[]{"image"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                acceptTypes = fileChooserParams.getAcceptTypes();
            }

            // open the camera and gallery
            if (!acceptTypes[0].contains("image") && acceptTypes[0].contains("video")) {
                mimeType = "video/*";
            } else {
                mimeType = "image/*";
            }

            // A second accept type containing "camera" builds a chooser with the camera intent
            // offered as an extra option. Setting EXTRA_INTENT again replaces the chooser's
            // target, so the gallery side is the multi-select GET_CONTENT for images instead of
            // the ACTION_PICK built first. Both API branches build the same chooser; API 23+ only
            // adds the CAMERA check.
            if (acceptTypes.length > 1 && acceptTypes[1].contains("camera")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        fuckMarshMallowCamera();
                        // Clearing the stored callback before returning false leaves nothing
                        // pending; the user retries after granting CAMERA.
                        filePathCallbackLollipop = null;
                        return false;
                    }
                    Intent pick = new Intent(Intent.ACTION_PICK);
                    pick.setType(mimeType);

                    Intent chooserIntent = Intent.createChooser(pick, "사진 가져올 방법을 선택하세요.");

                    Parcelable[] intentArr = {takePictureIntent};
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArr);

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                    chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);

                    startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_REQ_MULTIPLE_CODE);
                }else{
                    Intent pick = new Intent(Intent.ACTION_PICK);
                    pick.setType(mimeType);

                    Intent chooserIntent = Intent.createChooser(pick, "사진 가져올 방법을 선택하세요.");

                    Parcelable[] intentArr = {takePictureIntent};
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArr);

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                    chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);

                    startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_REQ_MULTIPLE_CODE);
                }
            } else {
                // Create file chooser intent
                Intent intent = new Intent();
                // Without the camera hint, a plain multi-select content picker opens and a toast
                // tells the user to long-press a photo to select several.
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, FILECHOOSER_LOLLIPOP_REQ_MULTIPLE_CODE);
                Toast.makeText(getApplicationContext(), "다중선택을 하려면 사진을 길게 눌러주세요.", Toast.LENGTH_LONG).show();
            }
            return true;

        }

    }


    /**
     * Web client for popup WebViews. Returns true for URLs handed to other apps and false to load
     * the rest in the popup. Any exception during the checks is logged, and the URL is then
     * consumed.
     */
    protected class CommonWebClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.d("CommonWebClient.onReceivedError url = " + failingUrl);
            // Errors for store-detail URLs stay silent; all others show the description in a
            // toast.
            if (failingUrl.indexOf("market://details") > -1) {
                // 마켓이동을 처리하는 부분이므로 굳이 처리하지 않는다.
            } else {
                // 마켓 이동 이외의 오류는 오류메시지를 보여준다.
                Toast.makeText(WebViewActivity.this, "로딩오류" + description, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("url is " + url);
            // 마켓 URL 체크
            try {
                // startActivityIfNeeded returns false when this activity would handle the intent
                // itself, and the method then falls through to the final return true. An
                // ActivityNotFoundException instead opens the download page in an external viewer.
                if (url != null && url.contains("ispmobile://")) {
                    boolean existPackage;
                    try {
                        Uri uri = Uri.parse(url); // url 받아서 intent 를 생성할 수 있게 처리
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        existPackage = startActivityIfNeeded(intent, -1); // intent 가 있는지 없는지.
                        if (existPackage) {
                            return true;
                        }
                    } catch (ActivityNotFoundException e) {
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp"));
                        startActivity(i);
                        return true;
                    }
                } else if (url != null && (url.contains("http://market.android.com") || url.contains("vguard") || url.contains("droidxantivirus")
                        || url.contains("ansimclick://") || url.contains("smshinhancardusim://") || url.contains("market://")
                        || url.contains("v3mobile") || url.endsWith(".apk") || url.contains("http://m.ahnlab.com/kr/site/download")
                        || url.contains("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp"))) {
                    // Store, security-app and .apk URLs go to an external viewer; success and a
                    // failed start both end in return true.
                    LogUtil.d("here come ... " + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtil.d("error is  " + e.toString());
                        return true;
                    }
                } else if (url.contains("http://www.syrup.co.kr")) {
                    // For these two hosts the popup is closed through onBackPressed after the
                    // external start, which hides mContentView because the popup is showing.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                        onBackPressed();
                    } catch (ActivityNotFoundException e) {
                        LogUtil.d("error is  " + e.toString());
                        return true;
                    }
                } else if (url.contains("kbstar.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                        onBackPressed();
                    } catch (ActivityNotFoundException e) {
                        LogUtil.d("error is  " + e.toString());
                        return true;
                    }
                } else if (url.contains("goo.gl")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtil.d("error is  " + e.toString());
                        return true;
                    }
                } else if (url.contains("tinyurl.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtil.d("error is  " + e.toString());
                        return true;
                    }
                } else {
                    // All other URLs, including ordinary http(s) pages, load inside the popup.
                    return false;
                }

            } catch (Exception e) {
                LogUtil.e(e.toString());
            }

            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            newProgressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.d("####### onPageStarted @@@@ ");
            newProgressBar.setVisibility(View.VISIBLE);
            try {
                if (url.contains("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        LogUtil.d("error is  " + e.toString());
                    }
                    onBackPressed();
                }

            } catch (Exception e) {
                LogUtil.e("onPagestarted Error : " + e.toString());
            }
        }
    }

    // front에 보여질 영역 지정
    final static FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Chrome client for popup WebViews: it feeds the popup's progress bar, hides the overlay when
     * the page calls window.close(), and mirrors the page title into the popup header, with a
     * fixed fallback when the title is empty.
     */
    protected class CommonWebChromeClient extends WebChromeClient {


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            newProgressBar.setProgress(newProgress);
        }

        @Override
        public void onCloseWindow(WebView window) {
            mContentView.setVisibility(View.GONE);

            super.onCloseWindow(window);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                newWindowTitle.setText(view.getTitle());
            } else {
                newWindowTitle.setText( "카보드 New Window");
            }
        }
    }

}
