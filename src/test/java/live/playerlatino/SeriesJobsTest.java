/*
 * Checks the series screens. The Series drawer group loads the series grid, and a grid tap opens
 * SerieActivity with the series id, name, poster and backdrop. SerieActivity lists seasons as
 * expandable groups in season-number order, and each episode row starts PlayerActivity. Every test
 * starts from preferences that unlock the service list and with no current cast session, both set
 * in setUpPrefs. The rows helper forces a measure and layout so that ExpandableListView creates
 * its row views, and texts flattens them into one line per row for comparison.
 */
package live.playerlatino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import app.movies.Network;
import app.movies.SeriesFragment;

import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.List;

import live.playerlatino.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeriesJobsTest extends AppTestSupport {

    private Application app;

    @Before
    public void setUpPrefs() {
        app = RuntimeEnvironment.getApplication();
        // the service list is set
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putBoolean("ok", true).putBoolean("listaPrincipal", true).commit();
        // Ends any current cast session, so each test starts without one.
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
        Network.isNetworkDown(app);
    }

    private SerieActivity openSerie(String id, String name) {
        Intent intent = new Intent(app, SerieActivity.class).putExtra("id", id).putExtra("nombre", name)
                .putExtra("poster", "https://image.tmdb.org/t/p/w185/x.jpg").putExtra("backdrop", "https://image.tmdb.org/t/p/w780/x.jpg");
        // Every series page gets the same fixed image URLs. A gone progress bar is taken as the
        // seasons having loaded.
        SerieActivity activity = Robolectric.buildActivity(SerieActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    /** Lays the list out and returns its rows: season headers and the episodes of open seasons. */
    private static List<View> rows(ExpandableListView list) {
        // ExpandableListView only creates row views during layout, so the list is measured and
        // laid out at 1080 by 4000 px, tall enough for the rows these tests expect. Its children,
        // in order, are the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Joins the shared texts output of each row, one row per line, so that a whole list compares
     * as a single string.
     */
    private static String texts(List<View> rows) {
        StringBuilder out = new StringBuilder();
        for (View row : rows) {
            out.append(texts(row)).append('\n');
        }
        return out.toString();
    }

    @Test
    public void seriesFromDrawerShowsGridAndSeasonsInNumberOrderAndEpisodeTapPlays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More than six groups means the drawer is filled; group 2 is Series, and clicking it by
        // position opens SeriesFragment.
        waitUntil(() -> main.menuGroups.size() > 6);
        // drawer group "Series" (the bottom tab takes the same way)
        assertEquals("Series", main.menuGroups.get(2).title);
        main.navigationMenu.performItemClick(null, 2, 0);
        // Waits for the fragment to be current and for its adapter to hold the two series the
        // server lists.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SeriesFragment
                && ((SeriesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).adapter.getItemCount() == 2);
        assertTrue(StandInServer.requests().toString().contains(StandInServer.BASE_URL + "series?"));
        RecyclerView grid = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.rv);
        assertEquals("La Casa del Río | Los Vigilantes | ",
                texts(MoviesJobsTest.row(grid, 0)) + texts(MoviesJobsTest.row(grid, 1)));
        // The poster URL turning up in the log shows the grid loaded the image from that address.
        waitUntil(() -> StandInServer.requests().toString().contains("https://image.tmdb.org/t/p/w185/vigilantes.jpg"));

        MoviesJobsTest.row(grid, 1).performClick();
        Intent intent = MoviesJobsTest.next(main, SerieActivity.class);
        assertEquals("202", intent.getStringExtra("id"));
        assertEquals("Los Vigilantes", intent.getStringExtra("nombre"));
        assertEquals("https://image.tmdb.org/t/p/w185/vigilantes.jpg", intent.getStringExtra("poster"));
        assertEquals("https://image.tmdb.org/t/p/w780/vigilantes_fondo.jpg", intent.getStringExtra("backdrop"));

        // Seasons 1, 2 and 10 come in number order, so 10 follows 2 rather than coming after 1 as
        // it would when sorted as text. With more than one season, none is open at first.
        SerieActivity serie = Robolectric.buildActivity(SerieActivity.class, intent).setup().get();
        waitUntil(() -> serie.seasons.size() == 3);
        ExpandableListView list = serie.findViewById(R.id.rv);
        assertEquals("Temporada 1 | (2 Episodios) | \nTemporada 2 | (2 Episodios) | \nTemporada 10 | (1 Episodios) | \n",
                texts(rows(list)));
        assertFalse(list.isGroupExpanded(0));

        // With group 2 open, the rows are the three headers followed by its single episode, so
        // index 3 is that episode.
        list.expandGroup(2);
        View episode = rows(list).get(3);
        assertEquals("Los Vigilantes 10x01 | ", texts(episode));
        episode.performClick();
        // The player intent carries the episode URL, the title with season and episode, and tipo
        // 3.
        Intent play = MoviesJobsTest.next(serie, PlayerActivity.class);
        assertEquals("2021001", play.getStringExtra("id"));
        assertEquals("http://cdn.streamhub.example/series/202/s10e01.mp4", play.getStringExtra("url"));
        assertEquals("Los Vigilantes 10x01", play.getStringExtra("nombre"));
        assertEquals(3, play.getIntExtra("tipo", 0));
    }

    @Test
    public void singleSeasonOpensExpandedAndUnknownSerieShowsNoSeasons() {
        // A series with a single season opens already expanded, so its three episodes follow the
        // header.
        SerieActivity single = openSerie("201", "La Casa del Río");
        ExpandableListView list = single.findViewById(R.id.rv);
        assertTrue(list.isGroupExpanded(0));
        assertEquals("Temporada 1 | (3 Episodios) | \nLa Casa del Río 01x01 | \nLa Casa del Río 01x02 | \nLa Casa del Río 01x03 | \n",
                texts(rows(list)));

        // An id the server does not know leaves the adapter with no groups.
        SerieActivity unknown = openSerie("299", "Ninguna");
        assertEquals(0, ((ExpandableListView) unknown.findViewById(R.id.rv)).getExpandableListAdapter().getGroupCount());
    }
}
