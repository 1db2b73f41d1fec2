/*
 * Robolectric tests that drive photo upload end to end. The page's calls to the "HybridApp" bridge
 * are made by reflection. The test picks from the chooser and answers the camera, crop and picker
 * intents with receiveResult, while UploadServer records requests and stores the files. Success is
 * read from the "Attack(" messages logged under the network library's tag, the stored files'
 * sizes, and toasts and dialogs. Reading and uploading run off the main thread, so tests poll with
 * waitUntil, which also runs the main looper where results are delivered.
 */
package co.kr.renvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.kr.renvidor.album.CustomGallery;
import co.kr.renvidor.album.CustomGalleryActivity;
import co.kr.renvidor.album.GalleryAdapter;
import co.kr.renvidor.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.UploadServer;

/**
 * Photo upload from the page, the host's camera, crop and picker apps played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

    /**
     * Passed as the second argument of every bridge call made by choose.
     */
    static final String MKTIME = "1700000000";

    UploadServer server;
    ActivityController<WebViewActivity> controller;
    WebViewActivity activity;
    /**
     * The object the WebView holds under "HybridApp"; its methods are found by name and called
     * with two String arguments.
     */
    Object bridge;

    @Before
    public void setUp() throws Exception {
        server = UploadServer.start();
        // Points the public storage directory at external storage and marks it mounted, so code
        // that checks the storage state finds it available.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage permissions are granted up front; the camera permission is left out so that a
        // test can see it requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        shadowOf(activity).getNextStartedActivity(); // the location permission request
        // Read through the WebView's shadow, which keeps the interfaces added to it by name.
        bridge = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("HybridApp");
    }

    /** A JPEG of the given size, made on the spot; orientation is its EXIF tag value. */
    static File photo(String name, int width, int height, int orientation) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        writePhoto(new FileOutputStream(file), width, height);
        // A normal orientation writes no tag at all, which getPhotoOrientationDegree also reads as
        // 0.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    static void writePhoto(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed here, so each call needs a fresh stream.
        out.close();
    }

    static int[] size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so the size is read without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    List<String> attacks() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GeniusNet")) {
            // Keeps only lines that begin with "Attack(", one per upload that reached the page;
            // errors and other lines under the same tag are dropped.
            if (item.msg.startsWith("Attack(")) calls.add(item.msg);
        }
        return calls;
    }

    /** Runs the main loop until the background work has come back, or 20 s pass. */
    static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms give the 20 s limit, and each round runs the main looper so results
        // posted there are handled. A timeout ends the loop silently and leaves the failure to the
        // assertions that follow.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The page calls the bridge, then the user picks a way in the "사진 등록" chooser. */
    Intent choose(String method, String code, int which) throws Exception {
        // Calls the bridge method named by method with the board code and MKTIME, as the page
        // would.
        bridge.getClass().getMethod(method, String.class, String.class).invoke(bridge, code, MKTIME);
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is the latest dialog; in these tests position 0 opens the camera, 1 the
        // album pick and 2 the multi-photo gallery.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the intent the activity started for a result, which the test later answers with
        // receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Installs a host app for the action, as the device's camera or crop app. */
    static void hostApp(String action, String packageName, String dataType) throws Exception {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // CATEGORY_DEFAULT is added because implicit activity intents match only filters that
        // declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (dataType != null) filter.addDataType(dataType);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers the component and its filter with the shadow package manager, so resolving the
        // action finds this app.
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }

    File stored(String code, String attack) {
        // For Attack("jpg", "…", "x.jpg", "car.jpg", "123"), splitting on the
        // quote-comma-space-quote separator gives Attack("jpg, …, x.jpg, car.jpg and 123"), so
        // piece 2 is x.jpg, the name the server stored.
        String storedName = attack.split("\", \"")[2];
        // The server keeps each board's files in a folder named after the board code.
        return new File(new File(server.folder, code), storedName);
    }

    @Test
    public void albumPhotoIsUploadedAndReachesThePage() throws Exception {
        // 300 px wide, which is under the free board's 800 px width checked in the multi-photo
        // test.
        File picked = photo("car.jpg", 300, 200, ExifInterface.ORIENTATION_NORMAL);
        Intent pick = choose("uploadPhoto", "free", 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> !attacks().isEmpty());

        List<String> attacks = attacks();
        // One picked photo gives exactly one message.
        assertEquals(1, attacks.size());
        File stored = stored("free", attacks.get(0));
        // The message carries the extension, the folder quoted as JSON, the stored name, the
        // original name and the byte count.
        assertEquals("Attack(\"jpg\", " + JSONObject.quote("/upload/free/") + ", \"" + stored.getName()
                + "\", \"car.jpg\", \"" + picked.length() + "\")", attacks.get(0));
        // The stored file has the same byte length as the picked one.
        assertEquals(picked.length(), stored.length());
        // The same call was the last script evaluated in the WebView, so the page was told of the
        // upload.
        assertEquals(attacks.get(0), shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastEvaluatedJavascript());
        // The free board's upload ends with a request to action_upok.php.
        assertEquals("/proc/action_upok.php", server.requests.get(server.requests.size() - 1));
    }

    @Test
    public void rotatedPhotoArrivesUprightOnTheSecureBoard() throws Exception {
        File picked = photo("turned.jpg", 300, 200, ExifInterface.ORIENTATION_ROTATE_90);
        // The EXIF tag written by photo() reads back as 90 degrees.
        assertEquals(90, ImageUtil.getPhotoOrientationDegree(picked.getPath()));
        Intent pick = choose("uploadPhotoSecu", "secu", 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> !attacks().isEmpty());

        assertEquals("/proc/secu_action_upok.php", server.requests.get(server.requests.size() - 1));
        int[] size = size(stored("secu", attacks().get(0)));
        // A 300×200 photo tagged 90° is stored as 200×300, so the turn was applied before upload.
        assertEquals(200, size[0]);
        assertEquals(300, size[1]);
    }

    @Test
    public void unreadablePhotoIsNotUploaded() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        // A zero-byte file cannot be decoded as an image.
        new FileOutputStream(broken).close();
        int before = server.requests.size();
        Intent pick = choose("uploadPhoto", "free", 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        waitUntil(() -> "이미지 로드에 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("이미지 로드에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
        // No request reached the server after the failed load.
        assertEquals(before, server.requests.size());
    }

    @Test
    public void screenClosedWhileThePhotoIsReadDoesNotCrash() throws Exception {
        File slow = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slow.jpg");
        new ProcessBuilder("mkfifo", slow.getPath()).start().waitFor(); // read only once written
        Intent pick = choose("uploadPhoto", "free", 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(slow)));
        // The activity's reading thread, taken from its mThread field while the read waits on the
        // pipe.
        Thread reader = ReflectionHelpers.getField(activity, "mThread");
        Throwable[] crash = new Throwable[1];
        // Any exception escaping the thread is caught here instead of being lost.
        reader.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // The screen is torn down while the read is still blocked.
        controller.pause().stop().destroy();
        // Writing the photo releases the read, so the thread continues after the activity is
        // destroyed.
        writePhoto(new FileOutputStream(slow), 300, 200);
        reader.join(10000);
        // The thread must end within 10 s and without an uncaught exception.
        assertFalse(reader.isAlive());
        assertNull(crash[0]);
    }

    @Test
    public void regCarCameraPhotoIsTakenCroppedAndUploaded() throws Exception {
        hostApp("android.media.action.IMAGE_CAPTURE", "com.example.camera", null);
        hostApp("com.android.camera.action.CROP", "com.example.crop", "image/*");

        choose("uploadPhoto", "regCar", 0); // the camera permission is asked first
        // The first attempt only requests CAMERA, so the same chooser pick is made again after the
        // grant.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Intent camera = choose("uploadPhoto", "regCar", 0);
        // The activity chooses the output Uri; the test, acting as the camera, writes the shot
        // there.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(activity.getContentResolver().openOutputStream(shot), 640, 480);
        // The result carries no data, so the activity has to take the shot from the Uri it
        // supplied.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        // Receiving the shot starts the crop app before any upload.
        Intent cropping = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.example.crop", cropping.getComponent().getPackageName());
        Uri cropped = cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result is 400×300, unlike the 640×480 shot.
        writePhoto(activity.getContentResolver().openOutputStream(cropped), 400, 300);
        shadowOf(activity).receiveResult(cropping, Activity.RESULT_OK, null);
        waitUntil(() -> !attacks().isEmpty());

        int[] size = size(stored("regCar", attacks().get(0)));
        assertEquals(400, size[0]);
        // The stored size matches the crop, so the cropped image was uploaded, not the shot.
        assertEquals(300, size[1]);
    }

    @Test
    public void regCarAlbumPhotoIsPickedCroppedAndUploaded() throws Exception {
        Intent pick = choose("uploadPhoto", "regCar", 1);
        // On the registration board the album choice starts ACTION_PICK rather than the gallery
        // screen.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("album.jpg", 800, 600, ExifInterface.ORIENTATION_NORMAL))));

        Intent cropping = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", cropping.getAction());
        Uri output = cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Here the crop output is a file Uri, so it is written through its path.
        writePhoto(new FileOutputStream(output.getPath()), 400, 300);
        shadowOf(activity).receiveResult(cropping, Activity.RESULT_OK, null);
        waitUntil(() -> !attacks().isEmpty());

        assertEquals(1, attacks().size());
        // 400 px wide: the cropped size, not the 800 px original.
        assertEquals(400, size(stored("regCar", attacks().get(0)))[0]);
    }

    @Test
    public void regCarAlbumPhotoWithoutACropAppIsCancelled() throws Exception {
        Intent pick = choose("uploadPhoto", "regCar", 1);
        // With activity checks on, starting an intent that no registered app handles throws
        // ActivityNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the device has no crop app
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("nocrop.jpg", 800, 600, ExifInterface.ORIENTATION_NORMAL))));
        // The missing crop app ends the flow with the cancel toast.
        assertEquals("취소 되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** The device's photos, as MediaStore lists them. */
    public static class Photos extends ContentProvider {
        /**
         * Static and shared across tests; pickInGallery refills it before each use.
         */
        static final List<String> paths = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order are ignored; each row has the two columns
            // CustomGalleryActivity reads, with the album fixed to Camera.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (String path : paths) cursor.addRow(new Object[]{path, "Camera"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The picker lists the device's photos; the taps given pick them, then done. */
    Activity pickInGallery(List<String> devicePhotos, int... taps) {
        // Clears entries left by an earlier test first.
        Photos.paths.clear();
        Photos.paths.addAll(devicePhotos);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Creating the provider under MediaStore.AUTHORITY routes the gallery's MediaStore query
        // to Photos.
        Robolectric.buildContentProvider(Photos.class).create(info);
        Activity gallery = Robolectric.buildActivity(CustomGalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // One grid cell for each row the provider returned.
        assertEquals(devicePhotos.size(), grid.getAdapter().getCount());
        for (int position : taps) {
            // Each tap clicks a freshly built cell at that position, and the gallery passes it to
            // the adapter's changeSelection.
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        TextView done = gallery.findViewById(R.id.btnGalleryOk);
        assertEquals("완료", done.getText().toString());
        done.performClick();
        // The done button finishes the picker whether or not anything was selected.
        assertTrue(gallery.isFinishing());
        return gallery;
    }

    @Test
    public void multiplePhotosArePickedResizedAndUploaded() throws Exception {
        List<String> device = new ArrayList<>();
        device.add(photo("wide.jpg", 1000, 500, ExifInterface.ORIENTATION_NORMAL).getPath());
        device.add(photo("small.jpg", 400, 300, ExifInterface.ORIENTATION_NORMAL).getPath());
        device.add(photo("other.jpg", 100, 100, ExifInterface.ORIENTATION_NORMAL).getPath());
        // Tapping position 2 twice leaves it unselected, so two of the three photos are returned.
        Activity gallery = pickInGallery(device, 0, 1, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(2, result.getStringArrayExtra("all_path").length);

        Intent picker = choose("uploadPhoto", "free", 2);
        // Chooser item 2 opens CustomGalleryActivity, whose result the test then hands to the main
        // activity.
        assertEquals(CustomGalleryActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        // The two uploads may finish in either order.
        waitUntil(() -> attacks().size() >= 2);

        List<String> attacks = attacks();
        assertEquals(2, attacks.size());
        // a free board photo wider than 800 is scaled to 800 wide; a smaller one keeps its size
        int[] first = size(stored("free", attacks.get(0)));
        int[] second = size(stored("free", attacks.get(1)));
        // 1000×500 scaled to 800 wide keeps its 2:1 ratio and becomes 800×400; the 400×300 photo
        // keeps its size.
        assertTrue((first[0] == 800 && first[1] == 400 && second[0] == 400 && second[1] == 300)
                || (second[0] == 800 && second[1] == 400 && first[0] == 400 && first[1] == 300));
    }

    @Test
    public void galleryShowsOnlyTheSortedAlbum() {
        ArrayList<CustomGallery> photos = new ArrayList<>();
        for (String album : new String[]{"Camera", "Screenshots", "Camera"}) {
            CustomGallery photo = new CustomGallery();
            photo.albumname = album;
            photos.add(photo);
        }
        // No image loader is given, because the test only fills and filters the list and draws no
        // cells.
        GalleryAdapter adapter = new GalleryAdapter(activity, null, activity, true);
        adapter.addAll(photos, 0);
        adapter.sortAlbum("Camera");
        // Two of the three photos belong to Camera, and sortAlbum keeps only those.
        assertEquals(2, adapter.getCount());
        assertEquals("Camera", adapter.getItem(1).albumname);
    }

    @Test
    public void galleryDoneWithNothingSelectedUploadsNothing() {
        List<String> device = new ArrayList<>();
        device.add("/sdcard/DCIM/a.jpg");
        // Two taps on the only photo select it and then unselect it.
        Activity gallery = pickInGallery(device, 0, 0);
        // With nothing selected the picker returns cancelled, and no path list reaches the upload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    @Test
    public void serverMessageIsShownAsNotice() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.jpg");
        new FileOutputStream(broken).close();
        Intent picker = choose("uploadPhoto", "free", 2);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{broken.getPath()}));
        // the photo can't be resized, so the request carries no file and the server says so
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());

        Dialog notice = ShadowDialog.getLatestDialog();
        // The dialog text is the server's answer to a request that carries no file.
        assertEquals("업로드할 사진이 없습니다.", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // No message was logged, so the page was never told of an upload.
        assertTrue(attacks().isEmpty());
    }

    @Test
    public void cancellingTheProgressDialogStopsTheUpload() throws Exception {
        File picked = photo("cancel.jpg", 300, 200, ExifInterface.ORIENTATION_NORMAL);
        Intent pick = choose("uploadPhoto", "free", 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the photo is read off the main thread, then the upload starts with its progress dialog
        int before = server.requests.size();
        // Holding the answer for 1 s keeps the request open long enough to cancel it.
        server.answerDelayMillis = 1000; // the user cancels while the upload is under way
        // Waits for the request to reach the server, so the cancel lands mid-upload.
        waitUntil(() -> server.requests.size() > before);
        // The latest dialog here is the upload's progress dialog.
        ShadowDialog.getLatestDialog().cancel();
        waitUntil(() -> "사용자에 의해 취소 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Later requests are answered at once again.
        server.answerDelayMillis = 0;
        // Waits past the 1 s delay so that the held answer arrives; the idle then runs anything it
        // posted, and the cancelled client's handlers must stay silent.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("사용자에 의해 취소 되었습니다.", ShadowToast.getTextOfLatestToast());
        // The cancelled upload never reached the page.
        assertTrue(attacks().isEmpty());
        // The progress dialog was dismissed along with the upload.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
