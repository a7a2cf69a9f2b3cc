/*
 * Bound service owning one MediaPlayer for a network stream, reporting status through a
 * PlaybackStatusManager. Once a prepared stream starts, a background thread reads its ICY metadata
 * and posts artist and title to the player screen on the main thread; failures release the player
 * and report an error.
 */
package com.torlelin.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.*;

import com.torlelin.fragments.PlayerFragment;

import java.io.DataInputStream;
import java.net.URL;

import v4.PlaybackStatusManager;

public class RadioService extends Service {

    public static String songTitle = "";

    public static String artistName = "";

    private MediaPlayer mediaPlayer;

    private String streamUrl;

    private PlaybackStatusManager statusManager;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        statusManager = new PlaybackStatusManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void play(String url) {
        // stop releases any previous player and announces STOPPED, so listeners see STOPPED then
        // LOADING on every new play.
        stop();
        streamUrl = url;
        statusManager.announce("PlaybackStatus_LOADING");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(player -> {
            player.start();
            statusManager.announce("PlaybackStatus_PLAYING");
            new Thread(() -> readMetadata(url)).start();
        });
        // Returning true from fail marks the error as handled; fail announces STOPPED and then
        // ERROR, in that order.
        mediaPlayer.setOnErrorListener((player, what, extra) -> fail());
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail();
        }
    }

    private boolean fail() {
        stop();
        statusManager.announce("PlaybackStatus_ERROR");
        return true;
    }

    public void stop() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        statusManager.announce("PlaybackStatus_STOPPED");
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public Integer getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    // Read the stream's ICY metadata while it plays
    private void readMetadata(String url) {
        try {
            var connection = new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            DataInputStream in = new DataInputStream(connection.getInputStream());
            // icy-metaint is the number of audio bytes between metadata blocks; each block starts
            // with one length byte counted in units of 16, so a byte of 2 gives 32 metadata bytes.
            byte[] audio = new byte[connection.getHeaderFieldInt("icy-metaint", 0)];
            while (true) {
                in.readFully(audio);
                byte[] meta = new byte[in.read() * 16];
                in.readFully(meta);
                // The thread reads its own connection, independent of the MediaPlayer, and stops
                // once playback ends or a newer play call has changed streamUrl.
                if (!isPlaying() || !url.equals(streamUrl))
                    break;
                String text = new String(meta);
                int start = text.indexOf("StreamTitle='");
                if (start < 0)
                    continue;
                // 13 skips the StreamTitle=' prefix; the split keeps at most two parts, so 'A - B
                // - C' gives artist A and title 'B - C', and no separator gives an empty artist.
                String[] parts = text.substring(start + 13, text.indexOf("';", start)).split(" - ", 2);
                artistName = parts.length > 1 ? parts[0] : "";
                songTitle = parts[parts.length - 1];
                new Handler(getMainLooper()).post(() -> PlayerFragment.setTrackInfo(songTitle, artistName));
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
