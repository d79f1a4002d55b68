/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served): a plain player over the
 * framework MediaPlayer; it plays the prepared source's URI and tells its video listeners when
 * playback starts.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private boolean playWhenReady, prepared, released;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void prepare(ExtractorMediaSource source) {
        try {
            mediaPlayer.setDataSource(context, source.uri);
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                if (playWhenReady) start();
            });
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            prepared = false;
        }
    }

    private void start() {
        mediaPlayer.start();
        for (VideoListener l : new ArrayList<>(videoListeners)) l.onRenderedFirstFrame();
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady && prepared && !mediaPlayer.isPlaying()) start();
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public boolean isPlaying() {
        return !released && mediaPlayer.isPlaying();
    }

    public void stop() {
        if (prepared) mediaPlayer.stop();
    }

    public void release() {
        released = true;
        mediaPlayer.release();
    }
}
