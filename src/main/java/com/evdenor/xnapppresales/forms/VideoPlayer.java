package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import app.util.AppLogger;

/**
 * Plays the video file named by the extra INTENT_FILE_PATH (the video list and the product media
 * videos start it) with the standard media controls, and closes when the video ends or cannot be
 * played.
 */
public class VideoPlayer extends Activity {

    public static final String EXTRA_FILE_PATH = "INTENT_FILE_PATH";

    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FrameLayout frame = new FrameLayout(this);
            videoView = new VideoView(this);
            frame.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            setContentView(frame);

            String path = getIntent().getStringExtra(EXTRA_FILE_PATH);
            AppLogger.writeTaggedLog("VideoPlayer - " + path, VideoPlayer.class.getSimpleName(), 2, "NAV");
            if (path == null || path.isEmpty()) {
                finish();
                return;
            }
            MediaController controller = new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AppLogger.writeTaggedLog("VideoPlayer - cannot play " + what + "/" + extra, VideoPlayer.class.getSimpleName(), 2, "NAV");
                    finish();
                    return true;
                }
            });
            videoView.setVideoPath(path);
            videoView.start();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, VideoPlayer.class.getSimpleName());
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying())
            videoView.pause();
    }
}
