/*
 * Checks the video player activity. It is started with a "URL" extra and hands that address to its
 * VideoView while a loading indicator shows. Once the clip is prepared, it resizes the view to the
 * clip's aspect ratio for the screen's orientation, and it finishes on completion or when it
 * leaves the screen. Each test fires the VideoView's prepared and completion listeners through its
 * Robolectric shadow, passing a MediaPlayer that reports a chosen video size.
 */
package co.kr.renvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.VideoView;

import co.kr.renvidor.util.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    static final String URL = "https://m.carboard.example/video/car.mp4";

    /**
     * Returns a MediaPlayer whose reported video size is fixed, so the listeners can be fed any
     * aspect ratio without real playback.
     */
    static MediaPlayer player(final int width, final int height) {
        return new MediaPlayer() {
            public int getVideoWidth() { return width; }
            public int getVideoHeight() { return height; }
        };
    }

    /**
     * Puts the clip address under the "URL" extra, which the first test shows reaching the
     * VideoView. setup() takes the activity through create, start and resume.
     */
    ActivityController<VideoPlayer> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("URL", URL);
        return Robolectric.buildActivity(VideoPlayer.class, intent).setup();
    }

    @Test
    public void playsTheUrlFittedToTheScreenAndClosesAtTheEnd() {
        VideoPlayer activity = start().get();
        VideoView video = activity.findViewById(R.id.VideoView01);
        assertEquals(URL, shadowOf(video).getVideoPath());
        View loading = activity.findViewById(R.id.progress_indicator);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Wide clip, worked through: on a display 480 wide, a 1280x720 clip gets width 480 and
        // height 480*720/1280 = 270, using integer division.
        shadowOf(video).getOnPreparedListener().onPrepared(player(1280, 720));
        assertEquals(View.GONE, loading.getVisibility());
        Display display = activity.getWindowManager().getDefaultDisplay();
        // a wide clip fills the screen's short side in width
        assertEquals(display.getWidth(), video.getLayoutParams().width);
        assertEquals(display.getWidth() * 720 / 1280, video.getLayoutParams().height);

        // For a tall clip, the check runs backwards from the width. width*1280/720 must land
        // within 2 px of the display height, which allows for the width having been truncated to
        // an int.
        shadowOf(video).getOnPreparedListener().onPrepared(player(720, 1280));
        assertEquals(display.getHeight(), video.getLayoutParams().width * 1280 / 720, 2);

        assertFalse(activity.isFinishing());
        // Completion finishes the activity, so isFinishing turns true.
        shadowOf(video).getOnCompletionListener().onCompletion(player(1280, 720));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tallClipFitsTheScreenHeldInLandscape() {
        VideoPlayer activity = start().get();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // A 90 degree rotation with an 800x480 display models a phone held sideways. The tall
        // 720x1280 clip then fills the 480 px height and gets width 480*720/1280 = 270.
        shadowOf(display).setRotation(Surface.ROTATION_90);
        shadowOf(display).setWidth(800);
        shadowOf(display).setHeight(480);
        VideoView video = activity.findViewById(R.id.VideoView01);
        shadowOf(video).getOnPreparedListener().onPrepared(player(720, 1280));
        assertEquals(480, video.getLayoutParams().height);
        assertEquals(270, video.getLayoutParams().width);
    }

    @Test
    public void leavingThePlayerClosesIt() {
        ActivityController<VideoPlayer> controller = start();
        // Pausing and stopping alone, with no completion event, makes the player finish itself.
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
    }
}
