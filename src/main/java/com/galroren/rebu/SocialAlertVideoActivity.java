/*
 * Plays one video from a URL passed in the intent, full screen with ExoPlayer. onCreate reads a
 * boolean extra and finishes the activity if it is false. Otherwise an optional extra hides the
 * logo, and startPlayback builds a player, attaches an extractor media source for the URL, binds
 * it to the view and starts playing. The logo's visibility is settled once the first frame
 * renders, and onDestroy releases the player.
 */
package com.galroren.rebu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;

import app.log.DebugLog;

import strings.StringDecoder;

public class SocialAlertVideoActivity extends AppCompatActivity {
    PlayerView playerView;
    ImageView logoView;
    SimpleExoPlayer player;
    /**
     * Set in onCreate before playback starts, then read by the first-frame listener to keep the
     * logo hidden.
     */
    boolean logoHidden = false;

    private void startPlayback(String videoUrl) {
        // Create the video player
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        // Created once per onCreate and kept in a field so onDestroy can release it.
        player = ExoPlayerFactory.newSimpleInstance(
                this, renderersFactory, trackSelector, loadControl);

        // Create and attach the media source
        Uri videoSource = Uri.parse(videoUrl);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, StringDecoder.decode(-365181143690830L));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The two null arguments pass no event handler or listener, so load errors are not
        // reported here.
        ExtractorMediaSource videoMediaSource = new ExtractorMediaSource(videoSource, dataSourceFactory, extractorsFactory, null, null);
        player.prepare(videoMediaSource);

        // Link the video player to the view
        playerView.setPlayer(player);
        // RESIZE_MODE_FIT scales the video to fit the view while keeping its aspect ratio, leaving
        // bars where the shapes differ.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // Start playback
        player.setPlayWhenReady(true);

        // Once the first frame is rendered, show the logo unless it was hidden
        player.addVideoListener(new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                // A logo hidden by the intent stays hidden. Otherwise it appears only once video
                // is on screen.
                if (logoHidden) {
                    logoView.setVisibility(View.GONE);
                } else {
                    logoView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_alert_video);

        playerView = findViewById(R.id.playerView);
        logoView = findViewById(R.id.ivRebuLogo);

        // Attempt to get video url
        Intent intent = getIntent();

        if (intent.getBooleanExtra(StringDecoder.decode(-365232683298382L), false)) {
            // Only the presence of this extra matters, not its value.
            if (intent.hasExtra(StringDecoder.decode(-365262748069454L))) {
                DebugLog.log(StringDecoder.decode(-365327172578894L), StringDecoder.decode(-365378712186446L));
                logoHidden = true;
                logoView.setVisibility(View.GONE);
            }

            // Play the video from the url in the intent
            String videoUrl = intent.getStringExtra(StringDecoder.decode(-365434546761294L));

            DebugLog.log(StringDecoder.decode(-365451726630478L), StringDecoder.decode(-365507561205326L) + videoUrl);
            startPlayback(videoUrl);
        } else {
            // need to finish here as there isn't a video worth seeing
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // player is null when the intent led straight to finish(), so this check keeps onDestroy
        // from failing in that case.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            // release() frees the player's resources, and stop() is called first only when
            // isPlaying reports active playback.
            player.release();
        }
        super.onDestroy();
    }
}
