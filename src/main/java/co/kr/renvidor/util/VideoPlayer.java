package co.kr.renvidor.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import co.kr.renvidor.R;

/**
 * 동영상 플레이어
 */
public class VideoPlayer extends Activity implements OnCompletionListener,
        OnPreparedListener {
    public static long clipDurationMS;

    private VideoView videoView;
    private View mLoadingIndicator;
    int videoWidth;
    int videoHeight;
    private String filePath;

    // onCreate() - 최초 액티비티가 생성될 때 호출
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        // Hide the window title.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videoplayer);
        videoView = findViewById(R.id.VideoView01);
        mLoadingIndicator = findViewById(R.id.progress_indicator);
        videoView.setBackgroundColor(Color.TRANSPARENT);

        // The launching intent must carry a "URL" extra; without extras this line throws.
        filePath = (String) this.getIntent().getExtras().get("URL");

        videoView.setVideoPath(filePath);
        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        videoView.requestFocus();

        videoView.setOnCompletionListener(this);

        videoView.setOnPreparedListener(this);

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The activity closes as soon as playback ends.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setViewSize();
        super.onConfigurationChanged(newConfig);
    }

    // onPrepared() - 미디어가 재생할 준비가 되었을 때 호출됨
    @Override
    public void onPrepared(MediaPlayer mp) {
        // We hide the progress views

        mLoadingIndicator.setVisibility(View.GONE);

        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();

        setViewSize();

        // Started only after sizing, so playback begins in the fitted view.
        videoView.start();
    }

    @SuppressLint("WrongConstant")
    public void setViewSize() {
        ViewGroup.LayoutParams layoutParams = videoView
                .getLayoutParams();
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int dwidth;
        int dheight;

        // At every rotation the screen's height bounds a tall clip and its width a wide one.
        dheight = display.getHeight();
        dwidth = display.getWidth();

        // Only one axis sets the scale, so the aspect ratio is kept. For example, a 1280x720 clip
        // is wider than tall, so with dwidth 1920 the scale is 1.5 and the view is 1920x1080.
        float scale;

        // 영상이 화면 크기에 맞도록 배율 계산
        if (videoHeight > videoWidth)
            scale = (float) dheight / videoHeight;
        else
            scale = (float) dwidth / videoWidth;

        layoutParams.height = (int) (videoHeight * scale);
        layoutParams.width = (int) (videoWidth * scale);

        videoView.setLayoutParams(layoutParams);
    }

    // onStop() - 액티비티가 더 이상 사용자에게 보여지지 않을 때 호출
    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops and closes the player rather than pausing it.
        videoView.stopPlayback();
        finish();
    }
}
