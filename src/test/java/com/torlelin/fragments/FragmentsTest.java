/*
 * Robolectric tests that drive MainActivity and its screens against a local helper server,
 * covering playback, auto-play, stream titles, error and volume messages, volume control, playlist
 * resolution, the banner page, menu screens and playback surviving the activity. Each test
 * launches a fresh activity bound to a real RadioService, and idle advances both real and looper
 * time.
 */
package com.torlelin.fragments;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.torlelin.R;
import com.torlelin.activities.MainActivity;
import com.torlelin.services.*;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import u4.UrlUtils;
import v4.AppState;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

    static final String STREAM = "https://audio-stream.example:7051/stream";

    ActivityController<MainActivity> controller;

    MainActivity activity;

    PlayerFragment player;

    @BeforeClass
    public static void startServer() throws Exception {
        // Passes the title that nowPlayingShowsStreamTitle later expects to see split into artist
        // and song.
        Process server = new ProcessBuilder("python3", "stubs/radio_server.py", "Artist - Song")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Blocks until the server writes a first byte to standard output, so tests do not start
        // before it.
        server.getInputStream().read();
    }

    @Before
    public void launch() {
        // Turned off so playback starts only on a click; autoPlayStartsOnce turns it back on.
        AppState.autoPlay = false;
        // Registers the stream with ShadowMediaPlayer as 60000 ms long and taking 500 ms to
        // prepare, which is why tests idle 500 ms after pressing play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 500));
        // Robolectric binds no service: hand it the real one
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null,
                Robolectric.setupService(RadioService.class).onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        player = (PlayerFragment) MainActivity.fragmentManager.getFragments().get(0);
    }

    /**
     * The real sleep lets background threads such as the metadata reader progress; then the paused
     * main looper runs whatever was posted or scheduled within the same span.
     */
    void idle(long millis) throws Exception {
        Thread.sleep(millis);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        idle(0);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int icon() {
        return shadowOf(player.playPauseButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsPlayer() {
        assertEquals("Program", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void playThenStop() throws Exception {
        click(R.id.buttonPlayPause);
        assertTrue(player.progressBar.isShown());
        idle(500);
        assertEquals(R.drawable.ic_stop, icon());
        click(R.id.buttonPlayPause);
        idle(500);
        assertEquals(R.drawable.ic_play, icon());
    }

    /**
     * A second activity built with the flag on must start playback by itself within 1500 ms and
     * clear the flag.
     */
    @Test
    public void autoPlayStartsOnce() throws Exception {
        AppState.autoPlay = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(1500);
        assertTrue(RadioPlayer.getService().isPlaying());
        assertFalse(AppState.autoPlay);
    }

    @Test
    public void nowPlayingShowsStreamTitle() throws Exception {
        click(R.id.buttonPlayPause);
        idle(500);
        // The first 500 ms finishes preparation; the next 3000 ms lets the metadata thread read a
        // block, so Artist - Song becomes artist Artist and song Song.
        idle(3000);
        assertEquals("Artist: Song", text(R.id.artist_name) + ": " + text(R.id.song_name));
    }

    @Test
    public void errorsAndWarnings() throws Exception {
        // Round i sets volume 2 - i: an unplayable address at 2, no address at 1 and the real
        // stream at 0 each expect their own snackbar message.
        String[] urls = {"unplayable", null, STREAM};
        int[] messages = {R.string.error_retry, R.string.error_retry_later, R.string.volume_low};
        for (int i = 0; i < 3; i++) {
            launch();
            activity.getSystemService(AudioManager.class).setStreamVolume(STREAM_MUSIC, 2 - i, 0);
            player.streamUrl = urls[i];
            click(R.id.buttonPlayPause);
            assertEquals(activity.getString(messages[i]), text(R.id.snackbar_text));
        }
    }

    @Test
    public void seekBarSetsVolume() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamVolume(STREAM_MUSIC), PlayerFragment.volumeSeekBar.getProgress());
        PlayerFragment.volumeSeekBar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void resolvesPlaylists() {
        String playlists = "https://audio-stream.example:7051/radio/";
        assertEquals(STREAM, UrlUtils.resolveUrl(playlists + "radio.pls"));
        assertEquals(STREAM, UrlUtils.resolveUrl(playlists + "radio.m3u"));
        // Null comes back only from a playlist in which no line matches the address pattern.
        assertNull(UrlUtils.resolveUrl(playlists + "empty.m3u"));
        // For a .pls address only the IOException branch returns the input unchanged.
        assertEquals(playlists + "no.pls", UrlUtils.resolveUrl(playlists + "no.pls"));
        assertEquals(STREAM, UrlUtils.resolveUrl(STREAM));
    }

    @Test
    public void bannerOpensAgencySite() throws Exception {
        idle(2000);
        assertNotNull(player.adBanner.getDrawable());
        click(R.id.adbanner);
        // WebviewFragment returns its WebView as the root view, so the fragment's view is the page
        // itself.
        WebView page = (WebView) MainActivity.fragmentManager.getFragments().get(0).getView();
        assertEquals("https://agency.example", shadowOf(page).getLastLoadedUrl());
        // The transaction went on the back stack, so Back pops it and the player shows again.
        activity.onBackPressed();
        idle(0);
        assertTrue(player.isVisible());
    }

    @Test
    public void aboutUsOpensSocialPages() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.nav_item_about_us);
        idle(0);
        assertEquals("About us", activity.getSupportActionBar().getSubtitle());
        assertEquals("1.0.7", text(R.id.textView_about_version));
        click(R.id.follow_twitter);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("twitter"));
    }

    @Test
    public void privacyPolicyShowsAsset() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.nav_item_privacy_policy);
        idle(0);
        assertEquals("Privacy policy", activity.getSupportActionBar().getTitle());
        assertTrue(text(R.id.textview_privacy_policy).contains("no personal data"));
    }

    @Test
    public void playbackOutlivesScreen() throws Exception {
        click(R.id.buttonPlayPause);
        idle(500);
        // The service was bound through the application context, so destroying the activity leaves
        // it playing.
        controller.pause().stop().destroy();
        assertTrue(RadioPlayer.getService().isPlaying());
    }
}
