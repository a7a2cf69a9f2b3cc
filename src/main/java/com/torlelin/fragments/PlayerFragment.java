/*
 * Runs the radio home screen, showing the current track, a play/stop button with a loading
 * spinner, a volume bar tied to the music stream and an optional ad banner. onCreateView binds the
 * views, gets the shared RadioPlayer, resolves the stream URL on a background thread and may start
 * playback after a delay. onResume syncs the icon and volume again and binds the player. onStart
 * and onStop register and unregister for status callbacks. Each status change or click recomputes
 * the icon by comparing this fragment's streamUrl with the service's. The text views are static,
 * so setTrackInfo only works once some instance has bound its views.
 */
package com.torlelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.torlelin.R;
import com.torlelin.activities.MainActivity;
import com.torlelin.services.RadioService;
import com.torlelin.services.RadioPlayer;

import u4.UrlUtils;
import v4.ActionBarUtils;
import v4.AppState;
import v4.PlaybackStatusManager;

/**
 * A simple {@link Fragment} subclass.
 */


public class PlayerFragment extends Fragment implements PlaybackStatusManager.PlaybackStatusListener, View.OnClickListener {

    ImageView playPauseButton, adBanner;

    ProgressBar progressBar;

    /**
     * Static so other classes can reach it through this class; it refers to the view bound by the
     * most recent bindViews call.
     */
    public static SeekBar volumeSeekBar;

    public static TextView songNameText;

    public static TextView artistNameText;

    /**
     * Starting value, which resolveStreamUrl later overwrites on a background thread; a tap made
     * before that finishes uses this value.
     */
    String streamUrl = "https://audio-stream.example:7051/stream";

    /**
     * Set by initVolumeControl and read by the seek bar listener whenever the bar moves.
     */
    private AudioManager audioManager = null;

    PlaybackStatusManager playbackStatusManager;

    /**
     * Shared RadioPlayer.getInstance() object; it is null until onCreateView runs, which is why
     * isPlaying checks it.
     */
    RadioPlayer player;

    public PlayerFragment() {
        // Required empty public constructor
    }

    /**
     * Throws NullPointerException if called before any PlayerFragment has bound its views.
     */
    public static void setTrackInfo(String title, String artist) {
        songNameText.setText(title);
        artistNameText.setText(artist);
    }

    /**
     * Sizes the bar to the music stream's range and current level; for example, a maximum of 15
     * and a current level of 7 give bar max 15 and progress 7. Any exception, such as a null
     * activity, is printed and the bar is left as it was.
     */
    private void initVolumeControl() {
        try {
            audioManager =
                    (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume =
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setMax(maxVolume);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                            // Runs for user drags and for programmatic progress changes alike;
                            // FLAG_PLAY_SOUND plays a tone at the new level.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View rootView) {
        playPauseButton = rootView.findViewById(R.id.buttonPlayPause);
        adBanner = rootView.findViewById(R.id.adbanner);
        playPauseButton.setOnClickListener(this);
        volumeSeekBar = rootView.findViewById(R.id.volumeSeekbar);
        progressBar = rootView.findViewById(R.id.progressBar);
        songNameText = rootView.findViewById(R.id.song_name);
        artistNameText = rootView.findViewById(R.id.artist_name);
        // Selecting the view lets marquee scrolling run, if the layout enables it.
        songNameText.setSelected(true);

        // Uses the fallback string resources when the service has no title or artist yet.
        if ((RadioService.songTitle.isEmpty()))
            songNameText.setText(R.string.unknown_song);
        else
            songNameText.setText(RadioService.songTitle);

        if ((RadioService.artistName.isEmpty()))
            artistNameText.setText(R.string.unknown_artist);
        else
            artistNameText.setText(RadioService.artistName);

        updatePlayPauseIcon(getActivity());
        if (AppState.showAdBanner) {
            ActionBarUtils.loadImage(adBanner, "https://agency.example/radio/banner.png");
            // Only shown when AppState.showAdBanner is set; otherwise the banner is removed from
            // the layout.
            adBanner.setOnClickListener(view -> openAdWebsite(view));
        } else {
            adBanner.setVisibility(View.GONE);
        }
    }

    private boolean isPlaying() {
        // True only when the player exists, its service is available and the service reports
        // playing; the service is null before binding.
        return player != null && RadioPlayer.getService() != null && RadioPlayer.getService().isPlaying();
    }

    private static void openAdWebsite(View view) {
        String link = "https://agency.example";
        Fragment fragment = WebviewFragment.newInstance(link);
        // Puts the web page in place of the main container and adds it to the back stack, so Back
        // returns to this screen.
        MainActivity.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    private void resolveStreamUrl() {
        // Called off the main thread from onCreateView; the result replaces streamUrl for later
        // taps and for autoplay.
        streamUrl = UrlUtils.resolveUrl(streamUrl);
    }

    private void showSnackbar(@StringRes final int messageResId) {
        // Anchored to the play button, so it must only be called after bindViews.
        Snackbar snackbar = Snackbar.make(playPauseButton, messageResId, Snackbar.LENGTH_SHORT);
        snackbar.show();
        TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
        // Recolors the message after show() by finding the Material snackbar text view by its id.
        text.setTextColor(getResources().getColor(R.color.white));
    }

    private void togglePlayback() {
        player.playOrStop(streamUrl);
        // Refreshes the icon at once; the status callback refreshes it again when the player
        // reports a change.
        updatePlayPauseIcon(getActivity());
    }

    private void updatePlayPauseIcon(Activity activity) {
        boolean isPlaying = isPlaying();
        // Not playing gives play. Playing a different URL than ours also gives play, because a tap
        // would switch streams. Playing the same URL gives stop. Example: the service plays X
        // while streamUrl is Y, which gives ic_play.
        int imageResourceId = isPlaying ? ((RadioPlayer.getService() != null && streamUrl != null && !streamUrl.equals(
                RadioPlayer.getService().getStreamUrl())) ? R.drawable.ic_play : R.drawable.ic_stop) : R.drawable.ic_play;
        if (isPlaying) {
            // Clears autoPlay once playback is seen, so a later onCreateView does not toggle
            // playback again.
            AppState.autoPlay = false;
            if ((RadioPlayer.getService() != null && streamUrl != null && !streamUrl.equals(
                    RadioPlayer.getService().getStreamUrl()))) {
                playPauseButton.setImageResource(imageResourceId);
            } else {
                // Same stream playing: loading is over, so the spinner is hidden and the button is
                // shown again.
                progressBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(imageResourceId);
            }
        } else {
            playPauseButton.setImageResource(imageResourceId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlayPauseIcon(getActivity());
        initVolumeControl();
        // Binds on every resume, while onDestroy unbinds only when nothing is playing.
        player.bind(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so callbacks do not reach this fragment
        // while it is stopped.
        PlaybackStatusManager.register(this);
    }

    @Override
    public void onStop() {
        PlaybackStatusManager.unregister(this);
        super.onStop();
    }

    public void onPlaybackInfo(Integer currentMillis) {

    }

    @Override
    public void onPlaybackStatusChanged(String status) {
        // Statuses are compared as literal strings: LOADING swaps the button for the spinner,
        // ERROR shows a retry message, and all other values skip the switch.
        switch (status) {
            case "PlaybackStatus_LOADING":
                progressBar.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.GONE);
                break;

            case "PlaybackStatus_ERROR":
                showSnackbar(R.string.error_retry);
                playPauseButton.setVisibility(View.VISIBLE);
                break;
        }

        // Any status except LOADING hides the spinner and restores the button, so ERROR also ends
        // with the button visible.
        if (!status.equals("PlaybackStatus_LOADING")) {
            progressBar.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
        }

        updatePlayPauseIcon(getActivity());
    }

    @Override
    public void onClick(View view) {
        // While playing, a tap always toggles. When idle, playback needs a non-null URL and
        // otherwise a retry-later message is shown.
        if (isPlaying()) {
            togglePlayback();
        } else {
            if (streamUrl != null) {
                togglePlayback();
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // A music volume of 0 or 1 shows the low-volume hint after starting; 2 or more
                // shows nothing.
                if (volume < 2) {
                    showSnackbar(R.string.volume_low);
                }
            } else {
                showSnackbar(R.string.error_retry_later);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Sets the app name as title and clears the subtitle that other screens, such as About,
        // set.
        ActionBarUtils.getActionBar(getActivity()).setTitle(getString(R.string.app_name));
        // Customize action bar
        ActionBarUtils.getActionBar(getActivity()).setSubtitle("");

        playbackStatusManager = new PlaybackStatusManager(getContext());
        player = RadioPlayer.getInstance();
        bindViews(rootView);

        initVolumeControl();

        // Resolve the stream URL in the background
        AsyncTask.execute(() -> resolveStreamUrl());

        if (AppState.autoPlay) {
            // Starts playback 1000 ms later on this thread's looper; if URL resolution has not
            // finished by then, the starting URL is used.
            new Handler().postDelayed(() -> togglePlayback(), 1000);
        }

        if (isPlaying()) {
            // When audio is already playing, the service's current position is passed to
            // onPlaybackInfo.
            Integer playbackInfo = RadioPlayer.getService().getCurrentPosition();
            onPlaybackInfo(playbackInfo);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Keeps the binding while audio plays and unbinds only when stopped.
        if (!player.isPlaying()) {
            player.unbind(getContext());
        }
        super.onDestroy();
    }
}
