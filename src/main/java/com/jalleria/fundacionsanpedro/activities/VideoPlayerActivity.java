/*
 * Plays the URL passed as the "video_url" extra in a full-screen VideoView. It raises
 * HomeFragment.isVideoPlaying while the activity lives and clears it in onDestroy.
 */
package com.jalleria.fundacionsanpedro.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalleria.fundacionsanpedro.fragments.HomeFragment;

public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeFragment.isVideoPlaying = true;
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // Playback starts only once the player reports it is prepared.
        videoView.setOnPreparedListener(mediaPlayer -> videoView.start());
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
    }

    @Override
    protected void onDestroy() {
        HomeFragment.isVideoPlaying = false;
        super.onDestroy();
    }
}
