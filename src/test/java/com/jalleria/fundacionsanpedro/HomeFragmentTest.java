/*
 * Drives MainActivity under Robolectric and checks the home screen's behaviour. It covers loading
 * the station list from a local HTTP server, showing and saving the first station, playing and
 * stopping the radio with its error dialogs and snackbars, switching stations from the list
 * dialog, and opening live video. The answer future can hold back the server's reply, and status
 * can turn it into an error. AsyncTasks run on a single-thread pool so idle() can wait for them.
 * App bindings to RadioService receive one real service instance whose MediaPlayer is shadowed.
 */
package com.jalleria.fundacionsanpedro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.jalleria.fundacionsanpedro.activities.MainActivity;
import com.jalleria.fundacionsanpedro.activities.VideoPlayerActivity;
import com.jalleria.fundacionsanpedro.fragments.HomeFragment;
import com.jalleria.fundacionsanpedro.services.RadioManager;
import com.jalleria.fundacionsanpedro.services.RadioService;
import com.jalleria.fundacionsanpedro.utils.Constant;
import com.jalleria.fundacionsanpedro.utils.Prefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The home screen's jobs from MainActivity, with stubs/station.json served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Stream addresses the tests expect in the served station list. ShadowMediaPlayer answers for
     * them from registered media info, so nothing is fetched from these addresses.
     */
    static final String UNO = "http://127.0.0.1:8000/uno.mp3", UNO_TV = "http://127.0.0.1:8000/uno.m3u8";
    static final String DOS = "http://127.0.0.1:8000/dos.mp3", DOS_TV = "http://127.0.0.1:8000/dos.m3u8";

    final Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    /**
     * HTTP status the server replies with; 500 makes the download fail even though the body is
     * still sent.
     */
    int status = 200;
    /**
     * The handler waits on this future before replying. A completed future answers at once, while
     * a fresh one holds the reply until the test completes it or five seconds pass.
     */
    CompletableFuture<Void> answer = CompletableFuture.completedFuture(null);
    final ExecutorService pool = Executors.newSingleThreadExecutor();
    RadioService service;
    MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is then written into STATION_LIST_URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            answer.completeOnTimeout(null, 5, TimeUnit.SECONDS).join();
            byte[] body = Files.readAllBytes(Paths.get("stubs/station.json"));
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // AsyncTasks run on this single-thread pool, so an empty task queued behind them shows
        // when they have finished.
        ShadowPausedAsyncTask.overrideExecutor(pool);
        Constant.STATION_LIST_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/station.json";
        service = Robolectric.setupService(RadioService.class);
        // Any bind to RadioService in the app gets this service's binder, so RadioManager and the
        // test share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioService.class), service.onBind(new Intent()));
        // Each stream has 60000 ms of media and takes 500 ms to prepare, which is why prepare()
        // advances the clock by 500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UNO), new ShadowMediaPlayer.MediaInfo(60000, 500));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DOS), new ShadowMediaPlayer.MediaInfo(60000, 500));
        // Every test starts at volume 10; radioErrorPaths drops it to 1 to bring up the low-volume
        // snackbar.
        volume(10);
    }

    @After
    public void tearDown() {
        server.stop(0);
        pool.shutdown();
        service.onDestroy();
        // RadioManager is a static singleton, so without this its binding and service field would
        // carry into the next test.
        RadioManager.with().unbind(app);
        // The flag is static and a test may leave it raised.
        HomeFragment.isVideoPlaying = false;
    }

    private void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    /** Waits for the station list's download, then runs what it posted. */
    private void idle() {
        // The empty task runs only after every task queued earlier on the single-thread pool, and
        // then the main looper runs what those tasks posted.
        CompletableFuture.runAsync(() -> {}, pool).join();
        ShadowLooper.idleMainLooper();
    }

    private ExtendedFloatingActionButton button(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        button(id).performClick();
        idle();
    }

    private void prepare() {
        // Advancing by the 500 ms preparation delay makes onPrepared fire for the stream being
        // loaded.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private int radioIcon() {
        return shadowOf(button(R.id.btnPlay_radio).getIcon()).getCreatedFromResId();
    }

    private void volume(int volume) {
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String snackbar() {
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void homeScreenSavesAndShowsFirstStation() {
        // A pending future holds the download, so the card can be checked while it is still empty.
        answer = new CompletableFuture<>();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("", button(R.id.f_card).getText().toString());
        answer.complete(null);
        idle();
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals("Estación Uno", button(R.id.f_card).getText().toString());
        assertEquals("Estación Uno", Prefs.getPreferenceTitle(app));
        assertEquals(UNO, Constant.RADIO_STREAM_URL);
        assertEquals(UNO_TV, Constant.VIDEO_STREAM_URL);
    }

    @Test
    public void serverErrorKeepsEarlierStation() {
        // With a failed download, the station saved earlier in Prefs is shown and used, and the
        // list dialog has no rows.
        status = 500;
        Prefs.setPreference(app, 1, "Radio Dos", DOS, DOS_TV);
        start();
        assertEquals("Radio Dos", button(R.id.f_card).getText().toString());
        assertEquals(DOS, Constant.RADIO_STREAM_URL);
        assertEquals(DOS_TV, Constant.VIDEO_STREAM_URL);
        click(R.id.f_card);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void radioPlaysAndStops() {
        start();
        click(R.id.btnPlay_radio);
        // The progress bar shows while the stream prepares and hides once it plays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        prepare();
        assertTrue(service.isPlaying());
        assertEquals(UNO, service.getStreamUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(R.drawable.ic_stop, radioIcon());
        click(R.id.btnPlay_radio);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, radioIcon());
    }

    @Test
    public void radioErrorPaths() {
        status = 500;
        start();
        click(R.id.btnPlay_radio);
        // With nothing saved and a failed download, pressing play shows the choose-frequency
        // dialog instead of playing.
        assertEquals(app.getString(R.string.choose_frequency_error), dialogMessage());
        assertFalse(service.isPlaying());

        status = 200;
        start();
        // Setting the static flag alone is enough to make play refuse with the video dialog.
        HomeFragment.isVideoPlaying = true;
        click(R.id.btnPlay_radio);
        assertEquals(app.getString(R.string.video_is_playing_error), dialogMessage());
        HomeFragment.isVideoPlaying = false;

        // At volume 1 play still starts but shows a low-volume snackbar. The stream is prepared
        // and then stopped so the next press starts fresh.
        volume(1);
        click(R.id.btnPlay_radio);
        assertEquals(app.getString(R.string.volume_low), snackbar());
        prepare();
        click(R.id.btnPlay_radio);

        volume(10);
        // An IOException from setDataSource takes RadioService's catch path: an error snackbar,
        // nothing playing, and the play icon back.
        ShadowMediaPlayer.addException(DataSource.toDataSource(UNO), new IOException());
        click(R.id.btnPlay_radio);
        assertEquals(app.getString(R.string.error_retry), snackbar());
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, radioIcon());
    }

    @Test
    public void radioOverAnotherStationStartsTheSavedOne() {
        start();
        // DOS is already playing when a fresh screen shows UNO, so the button offers play, and
        // pressing it replaces DOS with UNO instead of stopping.
        RadioManager.with().playOrPause(DOS);
        prepare();
        start();
        assertEquals(R.drawable.ic_play, radioIcon());
        click(R.id.btnPlay_radio);
        prepare();
        assertTrue(service.isPlaying());
        assertEquals(UNO, service.getStreamUrl());
        assertEquals(R.drawable.ic_stop, radioIcon());
    }

    @Test
    public void choosingStationSwitchesPlayingRadio() {
        start();
        click(R.id.btnPlay_radio);
        prepare();
        // Holding the reply shows that the dialog opens before the list arrives, with no adapter
        // yet.
        answer = new CompletableFuture<>();
        button(R.id.f_card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        assertNull(list.getAdapter());
        answer.complete(null);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(((CheckedTextView) list.getChildAt(0)).isChecked());
        // Choosing the second row moves the check mark. Closing the dialog then updates the card
        // and, since the radio was playing, switches it to DOS.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckedTextView) list.getChildAt(1)).isChecked());
        dialog.findViewById(R.id.close_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Radio Dos", button(R.id.f_card).getText().toString());
        prepare();
        assertTrue(service.isPlaying());
        assertEquals(DOS, service.getStreamUrl());
    }

    @Test
    public void liveVideoOpensOrAsksToStopRadio() {
        start();
        click(R.id.btnPlay_video);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the video activity is built by hand from
        // it.
        ActivityController<VideoPlayerActivity> video = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        assertTrue(HomeFragment.isVideoPlaying);
        VideoView videoView = (VideoView) ((ViewGroup) video.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(UNO_TV, shadowOf(videoView).getVideoURIString());
        video.destroy();
        assertFalse(HomeFragment.isVideoPlaying);

        click(R.id.btnPlay_radio);
        prepare();
        // With the radio playing, the video button asks first. Confirming stops the radio and
        // starts no video activity.
        click(R.id.btnPlay_video);
        assertEquals(app.getString(R.string.background_playing_error), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(service.isPlaying());
        assertNull(shadowOf(activity).getNextStartedActivity());

        status = 500;
        // An empty saved station plus a failed download make the video button show the
        // choose-frequency dialog.
        Prefs.setPreference(app, 0, "", "", "");
        start();
        click(R.id.btnPlay_video);
        assertEquals(app.getString(R.string.choose_frequency_error), dialogMessage());
    }
}
