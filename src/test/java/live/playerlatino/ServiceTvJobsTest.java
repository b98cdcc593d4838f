/*
 * Checks how MainActivity reaches the service: the init call that saves the service list URL and
 * the startup message, and opening the default list or asking for one. It also covers unlocking
 * channels and the drawer when the service URL is added as a list or opened by a VIEW intent, plus
 * channel order, category filter, favourites, search and the list/grid switch. Several helpers
 * come from ListsJobsTest. waitForChannels waits until the content frame holds a ChannelsFragment
 * with items and then idles. The @Before resets MainActivity statics that would otherwise carry
 * state from one test to the next.
 */
package live.playerlatino;

import static live.playerlatino.ListsJobsTest.dialog;
import static live.playerlatino.ListsJobsTest.fields;
import static live.playerlatino.ListsJobsTest.idle;
import static live.playerlatino.ListsJobsTest.returnTo;
import static live.playerlatino.ListsJobsTest.startedListas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.movies.ChannelsFragment;
import app.movies.HeaderItem;
import app.movies.MenuGroup;
import app.movies.MenuOption;
import app.movies.StreamItem;
import app.movies.db.ListaDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import live.playerlatino.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceTvJobsTest extends AppTestSupport {

    /**
     * The service list URL, the value that init stores in both urls and url.
     */
    private static final String SERVICE_URL = StandInServer.BASE_URL + "lista";

    private SharedPreferences prefs;

    @Before
    public void resetAppState() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
        MainActivity.startupMessageType = 0;
        MainActivity.tvReloadPending = false;
        MainActivity.tvAdapter = null;
    }

    @Test
    public void startReadsInitAndShowsItsMessageOnce() {
        // A first start calls init, which stores the URL set, the active URL and message id 2, and
        // shows the message with a Ver button.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> prefs.contains("urls"));
        assertEquals(Set.of(SERVICE_URL), prefs.getStringSet("urls", null));
        assertEquals(SERVICE_URL, prefs.getString("url", null));
        assertEquals(2, prefs.getInt("mensaje_id", 0));
        AlertDialog message = dialog("Nuevos canales de deportes disponibles.");
        assertEquals("Ver", message.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Each init request carries the app and v headers with the values shown.
        for (StandInServer.Request request : StandInServer.requests()) {
            if (request.url.startsWith(StandInServer.BASE_URL + "init/")) {
                assertEquals("live.playerlatino", request.header("app"));
                assertEquals("2.4", request.header("v"));
            }
        }

        // getShownDialogs covers both starts, so a count of 1 for Novedades means the second start
        // fetched the message but did not show it again. No version warning appeared either.
        StandInServer.clearRequests();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> StandInServer.requests().toString().contains("mensaje_inicial"));
        idle();
        assertEquals(1, count(ShadowDialog.getShownDialogs(), "Novedades"));
        assertEquals(0, count(ShadowDialog.getShownDialogs(), "Solo para las versiones"));
    }

    @Test
    public void startOpensTheActiveListOrAsksForOne() {
        // With a list stored but none set as default, the start asks ListasActivity for a result
        // with noPredeterminada set.
        ListaDatabase db = ListaDatabase.getInstance(RuntimeEnvironment.getApplication());
        String id = db.add("Variada", ListsJobsTest.VARIADA, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ListasActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.getBooleanExtra("noPredeterminada", false));

        // Once that list is the default, the start opens it straight away: its rows appear and its
        // name is the toolbar title.
        db.setDefault(id);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("Noticias 24", "Kids Club"), ListsJobsTest.titles(ListsJobsTest.rows(ListsJobsTest.waitForRows(main))));
        assertEquals("Variada", main.toolbar.getTitle().toString());
    }

    @Test
    public void serviceListUrlUnlocksChannelsAndDrawer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> prefs.contains("urls"));
        // Drawer group 0 opens ListasActivity here. Adding the service URL as a list and returning
        // to MainActivity unlocks the service.
        main.navigationMenu.performItemClick(null, 0, 0);
        ListasActivity listas = startedListas(controller);
        shadowOf(listas).clickMenuItem(R.id.action_agregar);
        AlertDialog add = dialog("Ingresa los datos");
        fields(add).get(1).setText(SERVICE_URL);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        returnTo(controller, listas);

        ChannelsFragment tv = waitForChannels(main);
        assertTrue(prefs.getBoolean("ok", false) && prefs.getBoolean("listaPrincipal", false));
        assertFalse(main.findViewById(R.id.fab).isShown());
        assertEquals(List.of("TV en vivo", "Películas", "Series", "Listas M3U", "Temas", "Configuración",
                "Privacidad", "Pro (Sin anuncios)", "Facebook"), groupTitles(main));
        List<MenuOption> categories = main.menuChildren.get(main.menuGroups.get(0));
        assertEquals("Todos", categories.get(0).label);
        assertEquals("Deportes", categories.get(2).label);
        assertTrue(categories.get(2).checkable && categories.get(2).checked);
        assertTrue(StandInServer.requests().toString().contains(StandInServer.BASE_URL + "tv/0/1?"));

        // In the default order the channels come sorted by title. Noticias 24 gets its stream URL
        // under the site's stream path, and its current and next programmes fill subtitle and
        // nextTitle.
        List<String> names = new ArrayList<>();
        for (Object row : tv.items) {
            names.add(((StreamItem) row).title);
        }
        assertEquals(List.of("Canal Archivo", "Canal Mundo", "Cine 24", "Cine Noche", "Deportes Uno", "Fútbol Total",
                "Kids Club", "Noticias 24"), names);
        StreamItem noticias = (StreamItem) tv.items.get(7);
        assertEquals(StandInServer.SITE_URL + "stream/noticias24.m3u8", noticias.url);
        assertEquals("Primera Edición", noticias.subtitle);
        assertEquals("Economía Hoy", noticias.nextTitle);
        assertEquals("http://puu.sh/logos/deportes1.png", ((StreamItem) tv.items.get(4)).image);
        assertEquals("http://puu.sh/maUKo/8e150a92a0.png", ((StreamItem) tv.items.get(1)).image);

        // Listas M3U, at group 3, now shows the service entry, with PL Pro in both texts of its
        // row and its radio button checked as the active list.
        main.navigationMenu.performItemClick(null, 3, 3);
        listas = startedListas(controller);
        idle();
        RecyclerView rv = listas.findViewById(R.id.rv);
        assertEquals("PL Pro | PL Pro | ", texts(rv));
        assertTrue(((RadioButton) rv.getChildAt(0).findViewById(R.id.radioButton)).isChecked());

        // added again, it loads the categories anew without a second set of groups
        List<String> groups = groupTitles(main);
        shadowOf(listas).clickMenuItem(R.id.action_agregar);
        add = dialog("Ingresa los datos");
        fields(add).get(1).setText(SERVICE_URL);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        returnTo(controller, listas);
        // Two load/ calls in the log show the categories were loaded again; the requests are
        // finished before the group titles are compared.
        waitUntil(() -> StandInServer.requests().stream().filter(r -> r.url.startsWith(StandInServer.BASE_URL + "load/")).count() == 2);
        finishRequests();
        assertEquals(groups, groupTitles(main));
    }

    @Test
    public void orderTwoHeadersDrawerGenreAndCategoryFilter() {
        // With ordenLista 2, channels are grouped under category headers.
        prefs.edit().putBoolean("ok", true).putBoolean("listaPrincipal", true).putString("ordenLista", "2").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Noticias | Canal Archivo | Canal Mundo | Noticias 24 | Deportes | Deportes Uno | Fútbol Total | "
                + "Infantil | Kids Club | Cine | Cine 24 | Cine Noche | ", rowTitles(waitForChannels(main)));

        // Opening group 0 lists its categories. Ticking the checkbox in child view 5 stores the
        // filter 1-2-3, the ids joined by dashes.
        main.drawerLayout.openDrawer(GravityCompat.START);
        main.navigationMenu.performItemClick(null, 0, 0);
        idle();
        ((CheckBox) main.navigationMenu.getChildAt(5).findViewById(R.id.checkBox)).performClick();
        assertEquals("1-2-3", prefs.getString("categorias", ""));
        // Reopening TV applies the filter: the Cine section drops out, and tv/1-2-3/2 is
        // requested, filter first and order second.
        main.navigationMenu.performItemClick(null, 0, 0);
        assertEquals("Noticias | Canal Archivo | Canal Mundo | Noticias 24 | Deportes | Deportes Uno | Fútbol Total | "
                + "Infantil | Kids Club | ", rowTitles(waitForChannels(main)));
        assertTrue(StandInServer.requests().toString().contains(StandInServer.BASE_URL + "tv/1-2-3/2?"));

        // Unticking stores an empty filter. Picking item 3 then shows only Deportes, titles the
        // toolbar TV Deportes and requests tv/2/2.
        main.navigationMenu.performItemClick(null, 0, 0);
        idle();
        ((CheckBox) main.navigationMenu.getChildAt(5).findViewById(R.id.checkBox)).performClick();
        assertEquals("", prefs.getString("categorias", null));
        main.navigationMenu.performItemClick(null, 3, 3);
        assertEquals("Deportes | Deportes Uno | Fútbol Total | ", rowTitles(waitForChannels(main)));
        assertEquals("TV Deportes", main.toolbar.getTitle().toString());
        assertTrue(StandInServer.requests().toString().contains(StandInServer.BASE_URL + "tv/2/2?"));

        ((CheckBox) main.navigationMenu.getChildAt(5).findViewById(R.id.checkBox)).performClick();
        // The first tick leaves the filter empty, and tapping group 1 leaves it so; ticking once
        // more stores 1-2-3 again.
        main.navigationMenu.performItemClick(null, 1, 1);
        idle();
        assertEquals("", prefs.getString("categorias", null));
        ((CheckBox) main.navigationMenu.getChildAt(5).findViewById(R.id.checkBox)).performClick();
        assertEquals("1-2-3", prefs.getString("categorias", null));
    }

    @Test
    public void viewIntentWithServiceListUnlocksIt() {
        // After a first start has saved url, a VIEW intent for the service URL unlocks the service
        // directly and shows channels.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> prefs.contains("url"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(SERVICE_URL))).setup().get();
        assertTrue(prefs.getBoolean("ok", false) && prefs.getBoolean("listaPrincipal", false));
        waitForChannels(main);
    }

    @Test
    public void favouriteChannelsComeFirstUnderTheirHeader() {
        prefs.edit().putBoolean("ok", true).putBoolean("listaPrincipal", true).putString("ordenLista", "2").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = waitForChannels(main).getView().findViewById(R.id.rv);
        // Each position is scrolled to and idled before use so that a holder is bound. A long
        // press on row 8 and the favourites button on row 3 both save favourites, stored under
        // list 0 as channel ids 11 and 31.
        rv.scrollToPosition(8);
        idle();
        rv.findViewHolderForAdapterPosition(8).itemView.performLongClick();
        rv.scrollToPosition(3);
        idle();
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btnFavoritos).performClick();
        assertEquals(Set.of("11", "31"), Set.copyOf(ListaDatabase.getInstance(main).getItemIds("0")));

        // On the next start, favourites come first under their own header and are marked favorite,
        // and each channel still appears again in its category.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChannelsFragment tv = waitForChannels(main);
        assertEquals("Favoritos | Noticias 24 | Kids Club | Noticias | Canal Archivo | Canal Mundo | Deportes | Deportes Uno | "
                + "Fútbol Total | Infantil | Cine | Cine 24 | Cine Noche | ", rowTitles(tv));
        assertTrue(((StreamItem) tv.items.get(1)).favorite && !((StreamItem) tv.items.get(4)).favorite);
    }

    @Test
    public void searchFiltersChannelsAndClearingRestoresHeaders() {
        prefs.edit().putBoolean("ok", true).putBoolean("listaPrincipal", true).putString("ordenLista", "2").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChannelsFragment tv = waitForChannels(main);
        String all = rowTitles(tv);
        // The query matches regardless of case, so CINE finds both Cine channels without their
        // header. Clearing the query restores every row and iconifies the search view.
        SearchView search = (SearchView) main.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        search.setQuery("CINE", false);
        assertEquals("Cine 24 | Cine Noche | ", rowTitles(tv));
        search.setQuery("", false);
        assertEquals(all, rowTitles(tv));
        assertTrue(search.isIconified());
    }

    @Test
    public void listGridSwitchIsSavedAndUsedAtNextStart() {
        prefs.edit().putBoolean("ok", true).putBoolean("listaPrincipal", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = waitForChannels(main).getView().findViewById(R.id.rv);
        // List mode uses one span, and its rows are LinearLayout views.
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertTrue(rv.getChildAt(0) instanceof LinearLayout);
        assertEquals("Ver en tabla", main.toolbar.getMenu().findItem(R.id.action_vista).getTitle().toString());
        // only the first row of the list shows the big poster, also in a row reused from further down
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // A holder is created and bound at position 1, then rebound to 0, so binding has to set
        // the big image's visibility both ways.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(rv, 1);
        adapter.bindViewHolder(reused, 1);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.big_image).getVisibility());
        adapter.bindViewHolder(reused, 0);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.big_image).getVisibility());

        // The action saves modo=grid, changes the title to Ver en lista and rebuilds the list with
        // 3 spans and RelativeLayout cells.
        main.toolbar.getMenu().performIdentifierAction(R.id.action_vista, 0);
        assertEquals("grid", prefs.getString("modo", ""));
        assertEquals("Ver en lista", main.toolbar.getMenu().findItem(R.id.action_vista).getTitle().toString());
        rv = waitForChannels(main).getView().findViewById(R.id.rv);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertTrue(rv.getChildAt(0) instanceof RelativeLayout);

        // A new start reads modo and opens in grid mode with the matching menu title.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rv = waitForChannels(main).getView().findViewById(R.id.rv);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals("Ver en lista", main.toolbar.getMenu().findItem(R.id.action_vista).getTitle().toString());
    }

    @Test
    public void aShortChannelRowEndsTheListWithTheRowsBeforeItShown() {
        // The second channel in the answer has only two of the eight fields. The list still shows
        // the first channel, and its adapter is the one held in MainActivity.tvAdapter.
        StandInServer.answer(StandInServer.BASE_URL + "tv/0/1", 200,
                "[[\"11\",\"Noticias 24\",\"\",\"noticias24.m3u8\",\"\",\"\",\"\",\"1\"],[\"12\",\"Canal Mundo\"]]");
        prefs.edit().putBoolean("ok", true).putBoolean("listaPrincipal", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = waitForChannels(main).getView().findViewById(R.id.rv);
        assertEquals("Noticias 24", texts(rv).split(" \\| ")[0]);
        assertEquals(rv.getAdapter(), MainActivity.tvAdapter);
    }

    /**
     * Writes each item's title, header titles included, followed by " | ", so the whole list order
     * compares as one string.
     */
    private static String rowTitles(ChannelsFragment tv) {
        StringBuilder out = new StringBuilder();
        for (Object row : tv.items) {
            out.append(row instanceof HeaderItem ? ((HeaderItem) row).title : ((StreamItem) row).title).append(" | ");
        }
        return out.toString();
    }

    /**
     * Counts the dialogs whose window text, taken over the whole decor view, contains the given
     * text.
     */
    private static int count(List<Dialog> dialogs, String text) {
        int n = 0;
        for (Dialog d : dialogs) {
            if (texts(d.getWindow().getDecorView()).contains(text)) {
                n++;
            }
        }
        return n;
    }

    private static List<String> groupTitles(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (MenuGroup group : main.menuGroups) {
            out.add(group.title);
        }
        return out;
    }

    /**
     * Waits for a ChannelsFragment with items, then idles so that its RecyclerView is laid out
     * before callers read rows.
     */
    private static ChannelsFragment waitForChannels(MainActivity main) {
        waitUntil(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f instanceof ChannelsFragment && ((ChannelsFragment) f).items != null && ((ChannelsFragment) f).items.size() > 0;
        });
        idle();
        return (ChannelsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
