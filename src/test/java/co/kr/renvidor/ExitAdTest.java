/*
 * Robolectric tests of the back key on the main activity. A first press shows the exit question. A
 * second press, after the user declines, shows an ad overlay added to the content view, and that
 * overlay closes on back or on a landscape layout. The main looper's clock is advanced after each
 * step so that posted work runs.
 */
package co.kr.renvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.UploadServer;

/**
 * The back key on the home page: the exit ad overlay once an ad has loaded, else the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {

    WebViewActivity activity;
    ViewGroup content;

    @Before
    public void setUp() throws Exception {
        UploadServer.start();
        // setup() takes the activity through create, start and resume, so it is ready for key
        // presses.
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    /**
     * Advances the paused main looper by 100 ms, running every post and delayed task due by then.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first press finds no ad loaded yet and asks. */
    Dialog pressBackWithoutAd() {
        activity.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the last dialog created, so this checks the one opened by this
        // press.
        assertTrue(dialog.isShowing());
        assertEquals("앱을 종료하시겠습니까?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Once the load has completed, back shows the overlay; gives the shown ad view. */
    View showExitAd() {
        ((AlertDialog) pressBackWithoutAd()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining keeps the app open, and the next press now shows the overlay instead of asking
        // again.
        assertFalse(activity.isFinishing());
        int before = content.getChildCount();
        activity.onBackPressed();
        idle();
        // The overlay adds exactly one child at the end of the content view, so its index is the
        // old count; with two children before, the container sits at index 2.
        assertEquals(before + 1, content.getChildCount());
        ViewGroup container = (ViewGroup) content.getChildAt(before);
        View ad = container.getChildAt(0);
        // The class name is checked as it stands; the ad must also hold focus so that the key
        // events dispatched in the next test reach it.
        assertEquals("ac", ad.getClass().getSimpleName());
        assertTrue(ad.hasFocus());
        return ad;
    }

    @Test
    public void exitDialogFinishesTheApp() {
        ((AlertDialog) pressBackWithoutAd()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the exit question finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheExitAdClosesItAndFinishes() {
        View ad = showExitAd();
        // A key down alone leaves the app open; finishing happens on the key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The ad's container has no parent left, so the overlay was taken out of the content view.
        assertEquals(null, ad.getParent().getParent());
    }

    @Test
    public void rotationClosesTheExitAdAndTheAppStays() {
        View ad = showExitAd();
        ViewGroup container = (ViewGroup) ad.getParent();
        // turned to landscape: the overlay is laid out wider than tall
        ad.layout(0, 0, ad.getHeight(), ad.getWidth());
        // The idle lets the overlay react to its new layout before the checks.
        idle();
        // indexOfChild gives -1, so the container was removed; unlike the back key, this way of
        // closing does not finish the activity.
        assertEquals(-1, content.indexOfChild(container));
        assertFalse(activity.isFinishing());
    }
}
