/*
 * Robolectric tests of M3U lists. They cover adding a list from the home screen, from
 * ListasActivity or from a VIEW intent; choosing, deleting and reopening saved lists; moving old
 * preference sets into ListaDatabase; parsing rows with EPG programmes and header lines; keeping
 * favourites per list; and handling a list whose answer arrives after it was left. Tests drive
 * MainActivity, inspect ListaDatabase directly and read StandInServer's request log. Helpers poll
 * until a ListaFragment shows rows, hand ListasActivity's result back by hand, and find dialogs
 * and their fields by text.
 */
package live.playerlatino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.movies.ListaFragment;
import app.movies.StreamAdapter;
import app.movies.StreamItem;
import app.movies.db.ListaDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import live.playerlatino.model.Lista;
import live.playerlatino.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest extends AppTestSupport {

    /**
     * Both URLs come from StandInServer; deportes.m3u yields three rows and variada.m3u yields
     * Noticias 24 and Kids Club.
     */
    static final String DEPORTES = StandInServer.LIST_URL + "deportes.m3u";
    static final String VARIADA = StandInServer.LIST_URL + "variada.m3u";

    @Test
    public void addListFromHomeOrFabOpensIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // button1 starts an activity for a result with agregar true; reading it here consumes it,
        // so startedListas below gets the one the fab started.
        main.findViewById(R.id.button1).performClick();
        assertTrue(shadowOf(main).getNextStartedActivityForResult().intent.getBooleanExtra("agregar", false));
        main.findViewById(R.id.fab).performClick();
        ListasActivity listas = startedListas(controller);

        AlertDialog dialog = dialog("Ingresa los datos");
        // Pressing OK with both fields empty keeps ListasActivity open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(listas.isFinishing());

        listas.findViewById(R.id.fab).performClick();
        dialog = dialog("Ingresa los datos");
        // Field 1 is the URL; the name field stays empty, which is why the toolbar later reads Sin
        // nombre.
        fields(dialog).get(1).setText(DEPORTES);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        returnTo(controller, listas);

        RecyclerView rv = waitForRows(main);
        assertTrue(texts(rv).contains("Deportes 1"));
        assertEquals("Sin nombre", main.toolbar.getTitle().toString());
    }

    @Test
    public void viewIntentAsksForTitleAndOpensList() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(VARIADA));
        // The list URL arrives as the data of an ACTION_VIEW intent and is copied into the
        // dialog's URL field.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        AlertDialog dialog = dialog("Ingresa los datos");
        List<EditText> fields = fields(dialog);
        assertEquals(VARIADA, fields.get(1).getText().toString());
        fields.get(0).setText("Mi lista");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(List.of("Noticias 24", "Kids Club"), titles(rows(waitForRows(main))));
        assertEquals("Mi lista", main.toolbar.getTitle().toString());
        // The saved Lista's poster field holds the name typed in the dialog.
        assertEquals("Mi lista", ListaDatabase.getInstance(main).getListas().get(0).poster);
    }

    @Test
    public void savedListsCanBeMadeDefaultDeletedAndOpened() {
        Context context = RuntimeEnvironment.getApplication();
        ListaDatabase db = ListaDatabase.getInstance(context);
        // Inserted in this order, they get ascending ids, so Deportes is row 0 and Variada row 1
        // both on screen and in active(db).
        db.add("Deportes", DEPORTES, true);
        db.add("Variada", VARIADA, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The first navigation menu item starts ListasActivity for a result.
        main.navigationMenu.performItemClick(null, 0, 0);
        ListasActivity listas = startedListas(controller);
        RecyclerView rv = listas.findViewById(R.id.rv);
        idle();
        assertEquals("Deportes | " + DEPORTES + " | Variada | " + VARIADA + " | ", texts(rv));

        // Tapping Variada's radio button makes it the only active list, so the flags go from
        // [true, false] to [false, true].
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radioButton).performClick();
        idle();
        assertEquals(List.of(false, true), active(db));
        assertEquals("Ahora : Variada es la lista predeterminada.", ShadowToast.getTextOfLatestToast());

        // A touch held past the long-press time opens the options dialog, whose positive button
        // makes row 0 the default again.
        longPress(rv.findViewHolderForAdapterPosition(0).itemView);
        assertFalse(listas.isFinishing());
        dialog("Que deseas hacer con esta lista?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(true, false), active(db));
        assertTrue(((RadioButton) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioButton)).isChecked());

        // performLongClick opens the same dialog; its negative button deletes Variada, leaving one
        // saved list and one row.
        rv.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        dialog("Que deseas hacer con esta lista?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, db.getListas().size());
        assertEquals("Deportes | " + DEPORTES + " | ", texts(rv));

        // Tapping a row finishes ListasActivity; the log is cleared here so that the check below
        // sees the fetch made after MainActivity resumes.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandInServer.clearRequests();
        returnTo(controller, listas);
        assertEquals(3, rows(waitForRows(main)).size());
        assertEquals("Deportes", main.toolbar.getTitle().toString());
        assertTrue(StandInServer.requests().toString().contains("/listas/deportes.m3u"));
    }

    @Test
    public void oldPreferencesMoveIntoTheDatabaseOnce() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("pref", 0);
        // Old format: favourite ids as a string set and lists as name|url entries; the empty entry
        // is skipped, so one list results.
        prefs.edit().putStringSet("favoritos", new HashSet<>(List.of("11", "21")))
                .putStringSet("listas", new HashSet<>(List.of("Deportes|" + DEPORTES, ""))).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListaDatabase db = ListaDatabase.getInstance(main);
        assertEquals(1, db.getListas().size());
        assertEquals("Deportes", db.getListas().get(0).poster);
        // A migrated list keeps its URL in the id field, and old favourites go under list id 0.
        assertEquals(DEPORTES, db.getListas().get(0).id);
        assertEquals(List.of("11", "21"), sorted(db.getItemIds("0")));
        // Both keys are removed after the move, so a later start finds nothing to migrate.
        assertFalse(prefs.contains("favoritos") || prefs.contains("listas"));
    }

    @Test
    public void openListParsesRowsAndSavesItOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListaDatabase db = ListaDatabase.getInstance(main);
        StandInServer.clearRequests();
        // The Lista has an empty id; the list is saved by its URL, and the toast counts its three
        // streams.
        main.openLista(new Lista("", "Deportes", DEPORTES, false));
        List<StreamItem> rows = rows(waitForRows(main));

        assertEquals("Lista guardada: 3 streams.", ShadowToast.getTextOfLatestToast());
        String requests = StandInServer.requests().toString();
        int epg = requests.indexOf("/app/lista_epg");
        // The EPG request must come before the list file in the log; the first row's subtitle
        // below comes from that programme table.
        assertTrue(requests, epg >= 0 && epg < requests.indexOf("/listas/deportes.m3u"));
        // The externa request carrying the list URL arrives later and asynchronously, so it is
        // polled for.
        waitUntil(() -> StandInServer.requests().toString().contains("/app/externa?" + DEPORTES));
        String id = db.fetchTitle(DEPORTES);
        // currentLista.title holds the database id of the saved list.
        assertEquals(id, main.currentLista.title);

        StreamItem first = rows.get(0);
        assertEquals("Deportes 1", first.title);
        assertEquals("http://app.streamhub.example/img/deportes1.png", first.image);
        assertEquals("Previa del Clásico", first.subtitle);
        // group carries the row's header lines, each ending in CRLF.
        assertEquals("Referer:http://app.streamhub.example/\r\nUser-Agent:StandInAgent/1.0\r\n", first.group);
        StreamItem second = rows.get(1);
        assertEquals("Fútbol Total", second.title);
        assertEquals("http://app.streamhub.example/stream/futbol.m3u8", second.url);
        assertEquals("Origin:http://app.streamhub.example\r\nX-Canal:futbol\r\n", second.group);
        // No programme matches Fútbol Total, so its subtitle is the empty string that getSubtitle
        // returns when nothing matches.
        assertEquals("", second.subtitle);
        assertEquals("Deportes Extra", rows.get(2).title);
        assertEquals("http://puu.sh/maUKo/8e150a92a0.png", rows.get(2).image);
        // The third row has no header lines, so its group is empty.
        assertEquals("", rows.get(2).group);

        ShadowToast.reset();
        // The same URL under another name gives no toast, no second listas row and the same id, in
        // line with add returning null for a saved URL.
        main.openLista(new Lista("", "Otra vez", DEPORTES, false));
        waitForRows(main);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getListas().size());
        assertEquals(id, main.currentLista.title);

        // A missing file shows the 404 text inside content_frame and saves nothing.
        main.openLista(new Lista("", "", StandInServer.LIST_URL + "nada.m3u", false));
        waitUntil(() -> texts(main.findViewById(R.id.content_frame)).contains("Error 404: Lista no existente o no disponible"));
        assertEquals(1, db.getListas().size());
    }

    @Test
    public void favouritesAreKeptPerListAndComeFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListaDatabase db = ListaDatabase.getInstance(main);
        // Both lists are saved first, so the test can check that favourites stay under Deportes'
        // id only.
        String deportes = db.add("Deportes", DEPORTES, false);
        String variada = db.add("Variada", VARIADA, false);
        main.openLista(new Lista(deportes, "Deportes", DEPORTES, false));
        RecyclerView rv = waitForRows(main);

        // A long click on row 2 and row 1's btnFavoritos both add favourites, which M3U lists
        // store by stream name.
        rv.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnFavoritos).performClick();
        assertEquals(List.of("Deportes Extra", "Fútbol Total"), sorted(db.getItemIds(deportes)));
        // A second press on the same button removes Fútbol Total again.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnFavoritos).performClick();
        assertEquals(List.of("Deportes Extra"), db.getItemIds(deportes));
        assertTrue(db.getItemIds(variada).isEmpty());

        // Reopening from the database puts the favourite first and flags only that row.
        main.openLista(db.getListas().get(0));
        List<StreamItem> rows = rows(waitForRows(main));
        assertEquals("Deportes Extra", rows.get(0).title);
        assertTrue(rows.get(0).favorite);
        assertFalse(rows.get(1).favorite);
    }

    @Test
    public void aListLeftWhileLoadingHandlesItsLateAnswer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String id = ListaDatabase.getInstance(main).add("Deportes", DEPORTES, false);
        // The app's requests wait behind this task until the first list has left its activity.
        CountDownLatch hold = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so work queued after this blocker waits until
        // the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        main.openLista(new Lista(id, "Deportes", DEPORTES, false));
        idle();
        // action_vista is triggered while the list's request is still held.
        main.toolbar.getMenu().performIdentifierAction(R.id.action_vista, 0);
        // One second of looper time lets the menu action's posted work finish before the latch is
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        hold.countDown();

        // After release, the late answer is handled and the three rows still appear.
        assertEquals(3, rows(waitForRows(main)).size());
    }

    private static List<Boolean> active(ListaDatabase db) {
        // Active flags in lista_id order, the order getListas sorts by.
        List<Boolean> out = new ArrayList<>();
        for (Lista lista : db.getListas()) {
            out.add(lista.active);
        }
        return out;
    }

    static List<String> titles(List<StreamItem> rows) {
        List<String> out = new ArrayList<>();
        for (StreamItem item : rows) {
            out.add(item.title);
        }
        return out;
    }

    private static List<String> sorted(List<String> list) {
        // getItemIds has no ORDER BY, so the ids are sorted on a copy before comparing.
        List<String> out = new ArrayList<>(list);
        Collections.sort(out);
        return out;
    }

    static List<StreamItem> rows(RecyclerView rv) {
        List<StreamItem> out = new ArrayList<>();
        // Every adapter item is cast to StreamItem, so an item of any other type would throw here.
        for (Object item : ((StreamAdapter) rv.getAdapter()).items) {
            out.add((StreamItem) item);
        }
        return out;
    }

    /** The ListasActivity that MainActivity started for a result, MainActivity paused behind it. */
    static ListasActivity startedListas(ActivityController<MainActivity> main) {
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // MainActivity is paused before ListasActivity is built, matching the order in which a
        // started activity covers its caller.
        main.pause();
        return Robolectric.buildActivity(ListasActivity.class, started).setup().get();
    }

    /** Hands the finished ListasActivity's result back to MainActivity and resumes it. */
    static void returnTo(ActivityController<MainActivity> main, ListasActivity listas) {
        assertTrue(listas.isFinishing());
        // Delivers the original request intent with the result code and data, then resume runs
        // MainActivity's onResume.
        shadowOf(main.get()).receiveResult(listas.getIntent(), shadowOf(listas).getResultCode(), shadowOf(listas).getResultIntent());
        main.resume();
    }

    static RecyclerView waitForRows(MainActivity main) {
        waitUntil(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Waits for a ListaFragment in content_frame with at least one row; the idle
            // afterwards lets RecyclerView lay out holders before callers look them up.
            return f instanceof ListaFragment && f.getView() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.rv)).getAdapter().getItemCount() > 0;
        });
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.rv);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        // Both events share the same down time, and one second of looper time passes between them,
        // longer than the long-press timeout, so the long press fires before ACTION_UP.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void idle() {
        // Runs main-looper tasks that fall due within the next 50 ms, including delayed posts in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The last shown dialog that is still showing and holds this text. */
    static AlertDialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and skips dismissed dialogs, so a dialog from an earlier step with
        // the same text is passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && texts(shown.get(i).getWindow().getDecorView()).contains(text)) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no dialog with " + text);
    }

    static List<EditText> fields(Dialog dialog) {
        List<EditText> out = new ArrayList<>();
        // Fields come in view-tree order; the tests use index 0 for the name and index 1 for the
        // URL.
        collectFields(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectFields(View view, List<EditText> out) {
        // An EditText is collected without looking inside it; other view groups are walked depth
        // first.
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
