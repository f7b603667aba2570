/*
 * Splash screen that plays a bundled video and then opens MainActivity, forwarding every extra of
 * its own launch intent. If playback fails, it hides the video, shows a static image and launches
 * after two seconds through splashRunnable. splashRunnable defers the launch while the activity is
 * stopped, and onStart replays it. Normal completion of the video launches immediately.
 */
package com.lannolor.beveryware;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

public class SplashActivity extends Activity {
    VideoView mVideoView;
    ImageView splashIV;
    /**
     * True from onStop until the next onStart; checked only by splashRunnable.
     */
    private boolean stopped;
    private boolean launchPending;

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        if (launchPending) {
            launchPending = false;
            startNewActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mVideoView =  (VideoView) findViewById(R.id.videoview);
        splashIV =  (ImageView) findViewById(R.id.splashIV);
        playVideo();
    }


    private void playVideo(){
        Display mDisplay = getWindowManager().getDefaultDisplay();
        mDisplay.getWidth();
        mDisplay.getHeight();

        // The video is addressed as an app resource by its numeric resource id.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/2131099649");
        // A null controller means no playback controls are shown.
        MediaController mediaController = null;
        mVideoView.setMediaController(mediaController);

        mVideoView.setVideoURI(video);
        mVideoView.requestFocus();

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The handler is created on the main thread here, so splashRunnable runs there.
                Handler handler=new Handler();
                handler.postDelayed(splashRunnable,2000);
                splashIV.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Unlike splashRunnable, this path does not check stopped or isFinishing.
                startNewActivity();
            }
        });
        mVideoView.start();
    }

    Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) return;
            if (stopped) {
                launchPending = true;
                return;
            }
            startNewActivity();
        }
    };

    /**
     * 	Method to create and start activity
     */

    private void startNewActivity(){
        Intent intent = new Intent(SplashActivity.this,MainActivity.class);
        // Copies every extra of the launching intent, so push values such as ActionID and
        // PlaceAPIID reach MainActivity.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }
}
