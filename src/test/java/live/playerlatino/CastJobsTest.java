/*
 * Robolectric tests of casting from the channel list, a movie page and a series episode. Each test
 * opens a cast session, triggers playback, waits until the session's RemoteMediaClient holds
 * MediaInfo, then checks the URL, stream type, content type and metadata, and that
 * ExpandedControlsActivity was started. AppTestSupport's @Before runs first, so StandInServer is
 * already up. Network.query is shared static state: serviceState sets it, tvScreen clears it and
 * waits for the app to fill it again.
 */
package live.playerlatino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.movies.ChannelsFragment;
import app.movies.MovieInfoFragment;
import app.movies.Network;
import app.movies.StreamItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;

import live.playerlatino.cast.ExpandedControlsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastJobsTest extends AppTestSupport {

    /**
     * Base of the live channel URLs; each expected content id adds a file name and the ?t=0 query.
     */
    private static final String STREAM = "http://app.streamhub.example/stream/";

    @Before
    public void serviceState() {
        // Its return value is not checked; the call runs before each test with the application
        // context.
        Network.isNetworkDown(RuntimeEnvironment.getApplication());
        // Seeds the token that the expected URLs end with, for example noticias24.m3u8?t=0.
        Network.query = "t=0";
    }

    @Test
    public void channelIsCastLiveAndOpensTheControls() {
        MainActivity main = tvScreen();
        RemoteMediaClient device = openSession(main);
        tap(main, "Noticias 24");
        // Loading finishes off the main thread, so the test polls the client instead of asserting
        // right after the tap.
        waitUntil(() -> device.getMediaInfo() != null);

        MediaInfo info = device.getMediaInfo();
        assertEquals(STREAM + "noticias24.m3u8?t=0", info.getContentId());
        // Channels go out as live HLS, while movies and episodes go out as buffered mp4.
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.getStreamType());
        assertEquals("application/x-mpegURL", info.getContentType());
        assertEquals("Noticias 24", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("http://app.streamhub.example/img/noticias24.png", info.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedChannelLoadIsRetriedOnceWithTheToken() {
        MainActivity main = tvScreen();
        RemoteMediaClient device = openSession(main);
        // With one forced failure, the single retry succeeds: media is set with the token appended
        // and the controls still open.
        device.failNextLoads = 1;
        tap(main, "Fútbol Total");
        waitUntil(() -> device.getMediaInfo() != null);
        assertEquals(STREAM + "futbol.m3u8?t=0", device.getMediaInfo().getContentId());
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RemoteMediaClient second = openSession(main);
        // Two forced failures use up both the first load and its one retry; the wait ends once
        // both are consumed.
        second.failNextLoads = 2;
        tap(main, "Kids Club");
        waitUntil(() -> second.failNextLoads == 0);
        // One more idle lets any callback posted after the last failure run before the test
        // asserts that nothing was loaded or started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(second.getMediaInfo());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void movieLinkIsCastBufferedFromThePageAndFromTheLinkList() {
        // The key is written with commit, so it is stored before moviePage builds the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("imdb", "standin-tmdb-key").commit();
        PeliculaActivity single = moviePage("101", "El Último Viaje", "w185/ultimo_viaje.jpg", "550");
        RemoteMediaClient device = openSession(single);
        single.infoFragment.getView().findViewById(R.id.btnPlay).performClick();
        waitUntil(() -> device.getMediaInfo() != null);
        // With a single link, the play button casts directly from the movie page.
        assertMovie(device.getMediaInfo(), "http://cdn.streamhub.example/peliculas/101.mp4", "El Último Viaje", "w185/ultimo_viaje.jpg");
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());

        PeliculaActivity several = moviePage("102", "Noche de Tormenta", "w185/noche_tormenta.jpg", "551");
        RemoteMediaClient second = openSession(several);
        several.infoFragment.getView().findViewById(R.id.btnPlay).performClick();
        // With several links, the play button starts EnlacesActivity instead; its captured intent
        // is replayed into a Robolectric activity.
        Intent links = shadowOf(several).getNextStartedActivity();
        EnlacesActivity enlaces = Robolectric.buildActivity(EnlacesActivity.class, links).setup().get();
        // Choosing item 0 casts that link, and the media still carries this movie's title and
        // poster.
        enlaces.getListView().performItemClick(null, 0, 0);
        waitUntil(() -> second.getMediaInfo() != null);
        assertMovie(second.getMediaInfo(), "http://gamovideo.com/v/gv102.mp4", "Noche de Tormenta", "w185/noche_tormenta.jpg");
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(several).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void episodeIsCastWithTheSeriesPoster() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String poster = "https://image.tmdb.org/t/p/w185/casa_rio.jpg";
        SerieActivity.start(from, "201", "La Casa del Río", poster, "https://image.tmdb.org/t/p/w780/casa_rio_fondo.jpg");
        SerieActivity serie = Robolectric.buildActivity(SerieActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RemoteMediaClient device = openSession(serie);
        ExpandableListView list = serie.findViewById(R.id.rv);
        // More than two children means index 2 exists; the expected s01e02 URL shows that child 2
        // is the second episode of season one.
        waitUntil(() -> list.getChildCount() > 2);
        list.getChildAt(2).performClick();
        waitUntil(() -> device.getMediaInfo() != null);

        MediaInfo info = device.getMediaInfo();
        assertEquals("http://cdn.streamhub.example/series/201/s01e02.mp4", info.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, info.getStreamType());
        assertEquals("video/mp4", info.getContentType());
        assertEquals("La Casa del Río 01x02", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The image is the series poster passed to SerieActivity.start.
        assertEquals(poster, info.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(serie).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens a session on the stand-in device, as the cast button does, and returns its media client. */
    private static RemoteMediaClient openSession(Activity activity) {
        // The same shared CastContext opens the session and then supplies its current session's
        // client.
        CastContext.getSharedInstance(activity).getSessionManager().startSession(new Intent());
        return CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    }

    static MainActivity tvScreen() {
        // Cleared so that the wait below can tell when the app has set the query again.
        Network.query = "";
        // Written with commit before the activity is built; the wait then requires a
        // ChannelsFragment with rows in content_frame.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit()
                .putBoolean("ok", true).putBoolean("listaPrincipal", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f instanceof ChannelsFragment && ((ChannelsFragment) f).adapter != null
                    && ((ChannelsFragment) f).adapter.getItemCount() > 0 && !Network.query.isEmpty();
        });
        // Drops activities started during startup, so a later getNextStartedActivity returns only
        // what a tap started.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static void tap(MainActivity main, String title) {
        RecyclerView rows = main.findViewById(R.id.content_frame).findViewById(R.id.rv);
        List<Object> items = ((app.movies.StreamAdapter) rows.getAdapter()).items;
        for (int i = 0; i < items.size(); i++) {
            if (((StreamItem) items.get(i)).title.equals(title)) {
                // RecyclerView only has holders for laid-out rows, so the row is scrolled to and
                // the looper idled before the holder is looked up.
                rows.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    private static PeliculaActivity moviePage(String id, String title, String poster, String tmdbId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The poster argument is the path after the image base; assertMovie rebuilds the same URL
        // to compare.
        PeliculaActivity.start(from, id, title, "https://image.tmdb.org/t/p/" + poster, tmdbId);
        PeliculaActivity page = Robolectric.buildActivity(PeliculaActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Returns once infoFragment has a view, because the tests click btnPlay inside it.
        waitUntil(() -> {
            MovieInfoFragment info = page.infoFragment;
            return info != null && info.getView() != null;
        });
        return page;
    }

    private static void assertMovie(MediaInfo info, String url, String title, String poster) {
        assertEquals(url, info.getContentId());
        // Movies must be buffered mp4 with movie-type metadata.
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, info.getStreamType());
        assertEquals("video/mp4", info.getContentType());
        assertEquals(MediaMetadata.MEDIA_TYPE_MOVIE, info.getMetadata().getMediaType());
        assertEquals(title, info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("https://image.tmdb.org/t/p/" + poster, info.getMetadata().getImages().get(0).getUrl().toString());
    }
}
