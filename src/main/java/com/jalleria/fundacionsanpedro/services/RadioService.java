/*
 * Plays one audio stream at a time through a MediaPlayer and reports its state through
 * Tools.onEvent. It sends LOADING on play, then PLAYING once prepared or ERROR on failure, and
 * STOPPED on stop. Each play releases the previous player before building a new one, so at most
 * one player exists. Clients reach the service through the binder returned by onBind.
 */
package com.jalleria.fundacionsanpedro.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.jalleria.fundacionsanpedro.utils.Tools;

import java.io.IOException;

public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private final IBinder binder = new RadioBinder();
    private MediaPlayer player;
    private String streamUrl;

    public class RadioBinder extends Binder {
        RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void play(String url) {
        release();
        streamUrl = url;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        Tools.onEvent("PlaybackStatus_LOADING");
        try {
            player.setDataSource(url);
            // Preparation is asynchronous and onPrepared starts playback, so isPlaying stays false
            // until then.
            player.prepareAsync();
        } catch (IOException e) {
            release();
            Tools.onEvent("PlaybackStatus_ERROR");
        }
    }

    public void stop() {
        release();
        Tools.onEvent("PlaybackStatus_STOPPED");
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getAudioSessionId() {
        return player == null ? 0 : player.getAudioSessionId();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        Tools.onEvent("PlaybackStatus_PLAYING");
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        release();
        Tools.onEvent("PlaybackStatus_ERROR");
        return true;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
