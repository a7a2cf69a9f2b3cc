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
import com.torlelin.services.RadioPlayer;
import com.torlelin.services.RadioService;

import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    static Process server;

    ActivityController<MainActivity> controller;

    PlayerFragment player;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder("java", "stubs/RadioServer.java", "Artist - Song").start();
        for (int i = 0; i < 99; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        AppState.autoPlay = false;
        launch();
    }

    @After
    public void stopPlayback() {
        if (RadioPlayer.getInstance().isPlaying())
            RadioPlayer.getService().stop();
    }

    void launch() {
        RadioService.songTitle = RadioService.artistName = "";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 500));
        // Robolectric binds no service by itself: hand it the real one
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null,
                Robolectric.setupService(RadioService.class).onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        player = (PlayerFragment) MainActivity.fragmentManager.findFragmentById(R.id.fragment_container);
    }

    void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 99 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(100);
        }
    }

    void click(int id) {
        controller.get().findViewById(id).performClick();
        idle(0);
    }

    String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    int icon() {
        return shadowOf(player.playPauseButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsPlayer() {
        assertEquals("Program", controller.get().getSupportActionBar().getTitle());
        assertEquals("Unknown song", text(R.id.song_name));
    }

    @Test
    public void playThenStop() {
        click(R.id.buttonPlayPause);
        assertTrue(player.progressBar.isShown());
        idle(500);
        assertEquals(R.drawable.ic_stop, icon());
        click(R.id.buttonPlayPause);
        assertEquals(R.drawable.ic_play, icon());
    }

    @Test
    public void autoPlayStartsOnce() {
        AppState.autoPlay = true;
        launch();
        idle(1500);
        assertTrue(RadioPlayer.getService().isPlaying());
        assertFalse(AppState.autoPlay);
    }

    @Test
    public void nowPlayingShowsStreamTitle() throws Exception {
        click(R.id.buttonPlayPause);
        await(() -> text(R.id.song_name).equals("Song"));
        assertEquals("Song", text(R.id.song_name));
        assertEquals("Artist", text(R.id.artist_name));
    }

    @Test
    public void errorsAndWarnings() {
        String[] urls = {STREAM + "/missing", null, STREAM};
        int[] messages = {R.string.error_retry, R.string.error_retry_later, R.string.volume_low};
        for (int i = 0; i < 3; i++) {
            launch();
            controller.get().getSystemService(AudioManager.class).setStreamVolume(STREAM_MUSIC, 2 - i, 0);
            player.streamUrl = urls[i];
            click(R.id.buttonPlayPause);
            assertEquals(controller.get().getString(messages[i]), text(R.id.snackbar_text));
        }
    }

    @Test
    public void seekBarSetsVolume() {
        AudioManager audio = controller.get().getSystemService(AudioManager.class);
        assertEquals(audio.getStreamVolume(STREAM_MUSIC), PlayerFragment.volumeSeekBar.getProgress());
        PlayerFragment.volumeSeekBar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void resolvesPlaylists() {
        String playlists = "https://audio-stream.example:7051/radio/";
        assertEquals(STREAM, UrlUtils.resolveUrl(playlists + "radio.pls"));
        assertEquals(STREAM, UrlUtils.resolveUrl(playlists + "radio.m3u"));
        assertNull(UrlUtils.resolveUrl(playlists + "empty.m3u"));
        assertEquals(playlists + "missing.pls", UrlUtils.resolveUrl(playlists + "missing.pls"));
        assertEquals(STREAM, UrlUtils.resolveUrl(STREAM));
    }

    @Test
    public void bannerOpensAgencySite() throws Exception {
        await(() -> player.adBanner.getDrawable() != null);
        click(R.id.adbanner);
        WebView page = (WebView) MainActivity.fragmentManager.findFragmentById(R.id.fragment_container).getView();
        assertEquals("https://agency.example", shadowOf(page).getLastLoadedUrl());
        controller.get().onBackPressed();
        idle(0);
        assertTrue(player.isVisible());
    }

    @Test
    public void aboutUsOpensSocialPages() {
        shadowOf(controller.get()).clickMenuItem(R.id.nav_item_about_us);
        idle(0);
        assertEquals("About us", controller.get().getSupportActionBar().getSubtitle());
        assertEquals("1.0.7", text(R.id.textView_about_version));
        int[] cards = {R.id.follow_facebook, R.id.follow_twitter, R.id.follow_insta};
        String[] sites = {"facebook", "twitter", "instagram"};
        for (int i = 0; i < 3; i++) {
            click(cards[i]);
            assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString().contains(sites[i]));
        }
    }

    @Test
    public void privacyPolicyShowsAsset() {
        shadowOf(controller.get()).clickMenuItem(R.id.nav_item_privacy_policy);
        idle(0);
        assertEquals("Privacy policy", controller.get().getSupportActionBar().getTitle());
        assertTrue(text(R.id.textview_privacy_policy).contains("no personal data"));
    }

    @Test
    public void playbackOutlivesScreen() {
        click(R.id.buttonPlayPause);
        idle(500);
        controller.pause().stop().destroy();
        assertTrue(RadioPlayer.getService().isPlaying());
        RadioPlayer.getService().stop();
        launch();
        controller.pause().stop().destroy();
        assertNull(RadioPlayer.getService());
    }
}
