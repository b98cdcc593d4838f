/*
 * Drives PlayerActivity under Robolectric against StandInServer and checks what it requests and
 * shows: where the token and headers go, how playlists, plain files and other URLs are played, the
 * retries and error dialog, the info panel and EPG, and key, button and video-size handling. Each
 * test starts the player from a channel row or through the launch helper, which builds the intent
 * with PlayerActivity.launch. It then advances the main looper with play or waitUntil until the
 * server's request log holds the expected request. The request and count helpers read that log, so
 * most assertions are about URLs and headers the server actually received.
 */
package live.playerlatino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.movies.Network;
import app.movies.StreamItem;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import live.playerlatino.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest extends AppTestSupport {

    private static final String STREAM = StandInServer.SITE_URL + "stream/";

    /**
     * Runs before each test. It sets Network.query to t=0, which the asserts below expect both as
     * a ?t=0 suffix on service URLs and as the Token header. It also clears the static
     * MainActivity.tvAdapter, so no channel adapter is carried over from an earlier test.
     */
    @Before
    public void serviceState() {
        Network.isNetworkDown(RuntimeEnvironment.getApplication());
        Network.query = "t=0";
        MainActivity.tvAdapter = null;
    }

    @Test
    public void channelRowPlaysWithTokenInfoEpgAndChannelList() {
        MainActivity main = CastJobsTest.tvScreen();
        RecyclerView rows = main.findViewById(R.id.content_frame).findViewById(R.id.rv);
        // Finds the row by title, scrolls to it and idles the looper so the RecyclerView binds a
        // holder there; findViewHolderForAdapterPosition gives null for a position that is not
        // laid out.
        int row = position(rows, "Deportes Uno");
        rows.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();

        // The click only records the PlayerActivity intent in the shadow, so the activity is built
        // from that intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // A request for the first segment shows the playlist was already fetched and read, so the
        // playlist request checked next is in the log.
        play(() -> request(STREAM + "deportes1-0.ts") != null);
        // The playlist URL carries the query set in serviceState, the same value goes in the Token
        // header, and the site URL is the Referer.
        StandInServer.Request playlist = request(STREAM + "deportes1.m3u8?t=0");
        assertEquals("t=0", playlist.header("Token"));
        assertEquals(StandInServer.SITE_URL, playlist.header("Referer"));
        // The info panel fills from the back end after the player starts, so the test waits for a
        // program title before comparing texts.
        waitUntil(() -> player.programView.getText().length() > 0);
        assertEquals("Previa del Clásico", player.programView.getText().toString());
        assertEquals("Análisis y entrevistas antes del partido.", player.synopsisView.getText().toString());

        player.epgButton.performClick();
        ListView epg = player.findViewById(R.id.listaEpg);
        waitUntil(() -> epg.getVisibility() == View.VISIBLE);
        // The EPG list only becomes visible once its data has arrived; this channel has two
        // entries.
        assertEquals(2, epg.getAdapter().getCount());

        // The channel list holds as many items as the home rows, and it is scrolled so that the
        // tapped channel is the first fully visible row.
        player.channelsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.channelsLayout.getVisibility());
        assertEquals(rows.getAdapter().getItemCount(), player.channelList.getAdapter().getItemCount());
        assertEquals(row, ((LinearLayoutManager) player.channelList.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void tokenGoesOnServiceUrlsAndDesktopAgentElsewhere() {
        // Headers are passed as one string of Name:value pairs, each ended by CRLF; both pairs
        // must reach the server unchanged next to the Token header.
        launch("21", STREAM + "deportes1.m3u8", "Deportes 1", "",
                "Referer:" + StandInServer.SITE_URL + "\r\nUser-Agent:StandInAgent/1.0\r\n", 1);
        play(() -> request(STREAM + "deportes1-0.ts") != null);
        StandInServer.Request playlist = request(STREAM + "deportes1.m3u8?t=0");
        assertEquals("t=0", playlist.header("Token"));
        assertEquals(StandInServer.SITE_URL, playlist.header("Referer"));
        assertEquals("StandInAgent/1.0", playlist.header("User-Agent"));

        // A movie on an outside host is requested without ?t=0 and without a Token header, and its
        // User-Agent is a Windows desktop browser string, since no headers were given.
        String movie = "http://rapidvideo.com/v/rv102.mp4";
        launch("0", movie, "Noche de Tormenta", "", "", 2);
        play(() -> request(movie) != null);
        assertTrue(request(movie).header("User-Agent").startsWith("Mozilla/5.0 (Windows NT "));
        assertNull(request(movie).header("Token"));

        // An episode on the catalogue CDN gets ?t=0 appended, but its User-Agent is the Lavf
        // string rather than the desktop one.
        String episode = "http://cdn.streamhub.example/series/201/s01e02.mp4";
        launch("2010102", episode, "La Casa del Río 01x02", "", "", 3);
        play(() -> request(episode + "?t=0") != null);
        assertEquals("Lavf/57.71.100", request(episode + "?t=0").header("User-Agent"));
    }

    @Test
    public void playlistsGoHlsFilesProgressiveAndNonPlaylistsFallBack() {
        // A .m3u8 URL plays with the controller hidden; right after the first segment request the
        // player is still buffering with the loading layout visible.
        PlayerActivity hls = launch("11", STREAM + "noticias24.m3u8", "Noticias 24", "", "", 1);
        play(() -> request(STREAM + "noticias24-0.ts") != null);
        assertFalse(hls.playerView.getUseController());
        assertEquals(Player.STATE_BUFFERING, hls.player.getPlaybackState());
        assertEquals(View.VISIBLE, hls.loadingLayout.getVisibility());

        // An .mp4 plays to the end with the controller on, is fetched exactly once, and the
        // loading layout is hidden afterwards.
        String file = "http://cdn.streamhub.example/peliculas/101.mp4";
        PlayerActivity progressive = launch("0", file, "El Último Viaje", "", "", 2);
        play(() -> progressive.player.getPlaybackState() == Player.STATE_ENDED);
        assertTrue(progressive.playerView.getUseController());
        assertEquals(1, count(file + "?t=0"));
        assertEquals(View.INVISIBLE, progressive.loadingLayout.getVisibility());

        // A URL without a playlist extension is requested twice because the player falls back
        // after the first attempt fails. It still plays to the end, with the controller on, no
        // retry counted and no error dialog.
        PlayerActivity fallback = launch("41", STREAM + "cine24", "Cine 24", "", "", 1);
        play(() -> fallback.player.getPlaybackState() == Player.STATE_ENDED);
        assertEquals(2, count(STREAM + "cine24?t=0"));
        assertTrue(fallback.playerView.getUseController());
        assertEquals(0, fallback.retryCount);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hlsIsRetriedTwiceThenTheErrorDialogOffersRetryOrExit() {
        PlayerActivity player = launch("13", STREAM + "archivo.m3u8", "Canal Archivo", "", "", 1);
        // The listener counts every player error. By the time the dialog appears there have been
        // three: the first attempt plus two retries.
        AtomicInteger errors = new AtomicInteger();
        player.player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                errors.incrementAndGet();
            }
        });
        play(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(3, errors.get());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Este contenido no está disponible ahora", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Reintentar", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Clearing the log lets the count below prove that Retry requested the playlist again.
        StandInServer.clearRequests();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After Retry a single further error, the fourth, is enough for a new dialog to be
        // showing; it is a different object from the first dialog.
        play(() -> errors.get() == 4);
        assertTrue(count(STREAM + "archivo.m3u8?t=0") > 0);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        // The negative button leaves the player: once the looper idles, the activity is finishing.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void infoPanelAndEpgComeFromTheBackEnd() {
        // Cine 24 has its own id, so its info comes by id; the synopsis must be exactly 303
        // characters with the shown ending, and the assert message prints it on failure.
        PlayerActivity cine = launch("41", STREAM + "cine24", "Cine 24", "", "", 1);
        waitUntil(() -> cine.synopsisView.getText().length() > 0);
        String synopsis = cine.synopsisView.getText().toString();
        assertTrue(synopsis, synopsis.length() == 303 && synopsis.endsWith("ellos no..."));
        // KEYCODE_GUIDE opens the EPG list and KEYCODE_PROG_RED hides the whole EPG layout again;
        // a null KeyEvent is passed for both.
        cine.onKeyDown(KeyEvent.KEYCODE_GUIDE, null);
        ListView epg = cine.findViewById(R.id.listaEpg);
        waitUntil(() -> epg.getVisibility() == View.VISIBLE);
        assertTrue(texts(epg).contains("Trasnoche"));
        cine.onKeyDown(KeyEvent.KEYCODE_PROG_RED, null);
        assertEquals(View.GONE, cine.epgLayout.getVisibility());

        // With id 0 the info is requested by channel name, sent URL-encoded in the c parameter, so
        // the log must hold that exact URL.
        PlayerActivity byName = launch("0", STREAM + "mundo.m3u8", "Canal Mundo", "", "", 1);
        waitUntil(() -> byName.synopsisView.getText().length() > 0);
        assertTrue(request(StandInServer.BASE_URL + "stream_info/0?c=Canal+Mundo?t=0") != null);
        // With no info, the program line shows the channel name and the synopsis shows a fixed
        // placeholder; in the EPG layout only the first child becomes visible and the second stays
        // gone.
        assertEquals("Canal Mundo", byName.programView.getText().toString());
        assertEquals("Sin información", byName.synopsisView.getText().toString());
        byName.epgButton.performClick();
        waitUntil(() -> byName.epgLayout.getChildAt(0).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, byName.epgLayout.getChildAt(1).getVisibility());
    }

    @Test
    public void keysButtonsAndVideoSizeControlThePlayer() throws Exception {
        PlayerActivity player = launch("11", STREAM + "noticias24.m3u8", "Noticias 24", "", "", 1);
        // The button and KEYCODE_MEDIA_PLAY_PAUSE each toggle playWhenReady from its current
        // value, while MEDIA_PAUSE and MEDIA_PLAY set it directly.
        player.playPauseButton.performClick();
        assertFalse(player.player.getPlayWhenReady());
        player.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, null);
        assertTrue(player.player.getPlayWhenReady());
        player.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, null);
        assertFalse(player.player.getPlayWhenReady());
        player.playPauseButton.performClick();
        assertTrue(player.player.getPlayWhenReady());
        player.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, null);
        assertFalse(player.player.getPlayWhenReady());
        player.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, null);
        assertTrue(player.player.getPlayWhenReady());

        // Each tap moves to the next resize mode and toasts its name: FILL (3), then ZOOM (4),
        // then back to FIT (0).
        List<String> modes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            player.aspectRatioButton.performClick();
            modes.add(player.playerView.getResizeMode() + " " + ShadowToast.getTextOfLatestToast());
        }
        assertEquals(List.of("3 FILL", "4 ZOOM", "0 FIT"), modes);

        // No decoders here: the size comes in as the video renderer reports it.
        Field field = player.player.getClass().getDeclaredField("componentListener");
        // ExoPlayer keeps the listener its video renderer calls in the private componentListener
        // field, so reflection reaches it here.
        field.setAccessible(true);
        VideoRendererEventListener renderer = (VideoRendererEventListener) field.get(player.player);
        // A 16:9 frame (1920x1080) leads to ZOOM, and a 4:3 frame (640x480) leads to FILL,
        // overriding the mode chosen with the button.
        renderer.onVideoSizeChanged(new VideoSize(1920, 1080));
        assertEquals(4, player.playerView.getResizeMode());
        renderer.onVideoSizeChanged(new VideoSize(640, 480));
        assertEquals(3, player.playerView.getResizeMode());

        // KEYCODE_TV starts MainActivity and finishes the player.
        player.onKeyDown(KeyEvent.KEYCODE_TV, null);
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    /** Starts PlayerActivity with the intent PlayerActivity.launch makes. */
    private static PlayerActivity launch(String id, String url, String name, String image, String headers, int type) {
        // A plain Activity acts as the caller so that its shadow records the intent
        // PlayerActivity.launch starts. The player is then built from that intent through its full
        // setup.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity.launch(from, id, url, name, image, headers, 0, type);
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Like waitUntil, but lets the player's clock run: its loads and retries are timed. */
    private static void play(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall time and puts the whole request log into the failure
        // message.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time: " + StandInServer.requests());
            }
            // Each pass advances the main looper clock by 100 ms so that the player's timed work
            // runs, then sleeps 10 ms of real time so that work on other threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns the first logged request whose URL matches exactly, query included, or null if there
     * is none.
     */
    private static StandInServer.Request request(String url) {
        for (StandInServer.Request request : StandInServer.requests()) {
            if (request.url.equals(url)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Counts exact URL matches, so a URL fetched again shows up as a count above 1.
     */
    private static int count(String url) {
        int n = 0;
        for (StandInServer.Request request : StandInServer.requests()) {
            n += request.url.equals(url) ? 1 : 0;
        }
        return n;
    }

    /**
     * The adapter's items mix StreamItem rows with other kinds, so only streams are compared. The
     * index returned is an adapter position usable for scrolling.
     */
    private static int position(RecyclerView rows, String title) {
        List<Object> items = ((app.movies.StreamAdapter) rows.getAdapter()).items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof StreamItem && ((StreamItem) items.get(i)).title.equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }
}
