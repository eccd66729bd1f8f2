/*
 * Plays a saved video with on-screen playback controls, starting as soon as the screen is created;
 * the "uri" extra is a file uri string from the grid.
 */
package com.fenbelor.instadown;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "uri" extra.
 */
public class VideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView video = (VideoView) findViewById(R.id.video);
        MediaController controller = new MediaController(this);
        // Anchoring places the controls over the video view.
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
        video.start();
    }
}
