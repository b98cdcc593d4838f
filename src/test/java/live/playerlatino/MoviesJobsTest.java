/*
 * Exercises the movies side of the app under Robolectric against StandInServer. It covers the
 * movies tab grid and its saved list, the three-tab movie page built from TMDB data, play and
 * download from one or from several links, and StreamResolver on each video host it handles. The
 * @Before step stores the preferences each test relies on, ends any Cast session and calls
 * Network.isNetworkDown. Each test then builds activities from intents and drives them by clicks.
 * Helpers lay out RecyclerViews to reach their rows, pop started intents, find the cast list among
 * the fragments, tap rows in EnlacesActivity and read the DownloadManager queue, so assertions
 * rest on intents, requests and queued downloads.
 */
package live.playerlatino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.movies.Movie;
import app.movies.MovieCastFragment;
import app.movies.MoviesFragment;
import app.movies.Network;
import app.movies.StreamResolver;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import live.playerlatino.model.Enlace;
import live.playerlatino.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoviesJobsTest extends AppTestSupport {

    /**
     * The test application, set again before each test and used by the helpers for preferences,
     * files and system services.
     */
    private Application app;

    @Before
    public void setUpPrefs() {
        // commit() writes synchronously, so the activities built later read ok, listaPrincipal and
        // the imdb key already in place.
        app = RuntimeEnvironment.getApplication();
        // the service list is set, and load/ gave the TMDB key
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putBoolean("ok", true).putBoolean("listaPrincipal", true)
                .putString("imdb", "standin-tmdb-key").commit();
        // Ends any current Cast session, with stopCasting true, so no session carries over from an
        // earlier test.
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
        Network.isNetworkDown(app);
    }

    /** Lays the recycler view out and returns the row at the position. */
    static View row(RecyclerView rv, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out. The exact
        // 1080x1920 size gives the rows room. findViewHolderForAdapterPosition returns null for a
        // position that is not laid out, and reading itemView would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent next(Activity activity, Class<?> type) {
        // getNextStartedActivity pops the intent, so each call sees the next start. If nothing was
        // started the intent is null, and getComponent throws instead of failing the assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private PeliculaActivity openMovie(String id, String title, String tmdb) {
        // The intent carries the same extras the grid passes on a tap: id, title, the placeholder
        // poster and the tmdb id.
        Intent intent = new Intent(app, PeliculaActivity.class).putExtra("id", id).putExtra("nombre", title)
                .putExtra("imagen", "http://puu.sh/maUKo/8e150a92a0.png").putExtra("imdb", tmdb);
        PeliculaActivity activity = Robolectric.buildActivity(PeliculaActivity.class, intent).setup().get();
        // Waits until the ViewPager has an adapter, so callers can rely on the tabs and pages.
        waitUntil(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null);
        return activity;
    }

    private static RecyclerView actors(PeliculaActivity activity) {
        // The cast fragment is found by its type among the attached fragments. One whose view is
        // not yet created is skipped, and null means no cast list exists yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MovieCastFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.rv);
            }
        }
        return null;
    }

    private static EnlacesActivity linkList(Intent intent) {
        return Robolectric.buildActivity(EnlacesActivity.class, intent).setup().get();
    }

    private static void tapLink(EnlacesActivity activity, int position) {
        ListView rows = activity.getListView();
        // performItemClick needs a row view, so a fresh one is made by the adapter for that
        // position and passed with id 0.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
    }

    /** The DownloadManager's queue: each request's URL and where it is saved. */
    private List<String> downloads() {
        List<String> rows = new ArrayList<>();
        // An empty Query matches every request in the queue; try-with-resources closes the cursor.
        try (Cursor c = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                String local = c.getString(c.getColumnIndex("local_uri"));
                // 16 is the length of "/external-files/", so a local_uri ending in
                // /external-files/Download//descargas/gv103.mp4 gives the row "uri ->
                // Download//descargas/gv103.mp4".
                rows.add(c.getString(c.getColumnIndex("uri")) + " -> " + local.substring(local.indexOf("/external-files/") + 16));
            }
        }
        return rows;
    }

    @Test
    public void moviesTabShowsGridAndTapOpensMoviePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait needs more than the six fixed drawer groups before tab2, the movies tab, is
        // tapped.
        waitUntil(() -> main.menuGroups.size() > 6);
        main.findViewById(R.id.tab2).performClick();
        // The wait ends only when the content frame holds a MoviesFragment whose adapter has all
        // three movies served, so the rows below exist.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MoviesFragment
                && ((MoviesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).adapter.getItemCount() == 3);
        assertTrue(StandInServer.requests().toString().contains(StandInServer.BASE_URL + "peliculas?"));

        RecyclerView rv = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.rv);
        // Each row's texts read title, then duration and year, then rating, with each entry
        // followed by " | ".
        assertEquals("El Último Viaje | 118 min 2017 | 7.2 | Noche de Tormenta | 101 min 2015 | 6.8 | "
                + "Sombras del Pasado | 95 min 2019 | 5.9 | ", texts(row(rv, 0)) + texts(row(rv, 1)) + texts(row(rv, 2)));
        // The action bar title must switch to "Peliculas" with the tab.
        assertEquals("Peliculas", main.getSupportActionBar().getTitle());

        // Position 1 is Noche de Tormenta; its intent must carry id 102, the title, the w185
        // poster URL and tmdb id 551.
        row(rv, 1).performClick();
        Intent intent = next(main, PeliculaActivity.class);
        assertEquals("102", intent.getStringExtra("id"));
        assertEquals("Noche de Tormenta", intent.getStringExtra("nombre"));
        assertEquals("https://image.tmdb.org/t/p/w185/noche_tormenta.jpg", intent.getStringExtra("imagen"));
        assertEquals("551", intent.getStringExtra("imdb"));
        // a movie without poster gets the placeholder image
        row(rv, 2).performClick();
        // The movie at position 2, Sombras del Pasado, has no poster, so its intent must carry the
        // placeholder URL.
        assertEquals("http://puu.sh/maUKo/8e150a92a0.png", next(main, PeliculaActivity.class).getStringExtra("imagen"));

        // a row reused for a movie rated "0" shows no rating
        MoviesFragment movies = (MoviesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        movies.movies.add(new Movie("104", "Sin Nota", "http://puu.sh/maUKo/8e150a92a0.png", "", "2020", "90 min", "553", "0"));
        // The holder is bound first to position 0, which has a rating of 7.2, then to the movie
        // rated "0" at position 3. The expected texts drop the rating entry, so binding must clear
        // the earlier value rather than leave 7.2 showing.
        RecyclerView.ViewHolder reused = movies.adapter.createViewHolder(rv, 0);
        movies.adapter.bindViewHolder(reused, 0);
        movies.adapter.bindViewHolder(reused, 3);
        assertEquals("Sin Nota | 90 min 2020 | ", texts(reused.itemView));
    }

    @Test
    public void failedMovieRequestKeepsTheSavedList() throws Exception {
        // cache02 holds an empty JSON list and lastCacheMovies the value 5, so the test can check
        // that a failed request overwrites neither.
        try (FileOutputStream out = app.openFileOutput("cache02", Context.MODE_PRIVATE)) {
            out.write("[]".getBytes());
        }
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putLong("lastCacheMovies", 5).commit();
        // StandInServer answers the peliculas URL with status 500 and an empty body.
        StandInServer.answer(StandInServer.BASE_URL + "peliculas", 500, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.menuGroups.size() > 6);
        main.findViewById(R.id.tab2).performClick();
        waitUntil(() -> StandInServer.requests().toString().contains(StandInServer.BASE_URL + "peliculas?"));
        // The file and the preference are read only after finishRequests, so a write made after
        // the failed answer would show in the assertions.
        finishRequests();
        assertEquals("[]", new String(Files.readAllBytes(new File(app.getFilesDir(), "cache02").toPath())));
        assertEquals(5, app.getSharedPreferences("pref", Context.MODE_PRIVATE).getLong("lastCacheMovies", 0));
    }

    @Test
    public void moviePageShowsThreeTabsFromTmdbAndOpensImages() {
        PeliculaActivity activity = openMovie("101", "El Último Viaje", "550");
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The three tabs must read Información, Reparto and Capturas, in that order.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Información", tabs.getTabAt(0).getText());
        assertEquals("Reparto", tabs.getTabAt(1).getText());
        assertEquals("Capturas", tabs.getTabAt(2).getText());
        // The w780 backdrop request shows that the page has fetched its TMDB details.
        waitUntil(() -> StandInServer.requests().toString().contains("https://image.tmdb.org/t/p/w780/ultimo_viaje_fondo.jpg"));

        View info = activity.infoFragment.getView();
        assertTrue(texts(info).contains("Un piloto retirado acepta un último vuelo que cambiará su vida."));
        // posters in Spanish first, then others up to three; entry 0 shows in poster2, entry 1 in poster1
        info.findViewById(R.id.poster1).performClick();
        Intent image = next(activity, ImagenActivity.class);
        assertEquals("El Último Viaje", image.getStringExtra("titulo"));
        // poster1 must open entry 1, the second Spanish poster p550_es2, at w500, with the movie
        // title as the image title.
        assertEquals("https://image.tmdb.org/t/p/w500/p550_es2.jpg", image.getStringExtra("url"));
        info.findViewById(R.id.poster3).performClick();
        // poster3 holds the third entry, here the English poster, because the Spanish ones come
        // first.
        assertEquals("https://image.tmdb.org/t/p/w500/p550_en.jpg", next(activity, ImagenActivity.class).getStringExtra("url"));

        pager.setCurrentItem(1);
        // After paging to Reparto, the wait needs the cast list to exist and to hold all three
        // actors.
        waitUntil(() -> actors(activity) != null && actors(activity).getAdapter().getItemCount() == 3);
        RecyclerView cast = actors(activity);
        // The third actor's row shows the name and then the character, here Nube for Nube (Voz).
        assertEquals("Nube | Nube (Voz) | ", texts(row(cast, 2)));
        row(cast, 2).findViewById(R.id.foto).performClick();
        Intent photo = next(activity, ImagenActivity.class);
        assertEquals("Nube", photo.getStringExtra("titulo"));
        // A cast photo opens at w500 with the actor's name as its title.
        assertEquals("https://image.tmdb.org/t/p/w500/a550_3.jpg", photo.getStringExtra("url"));

        pager.setCurrentItem(2);
        // galleryFragment gets a view only once the Capturas page is made, and its list must hold
        // three captures.
        waitUntil(() -> activity.galleryFragment.getView() != null);
        RecyclerView captures = activity.galleryFragment.recyclerView;
        assertEquals(3, captures.getAdapter().getItemCount());
        row(captures, 0).findViewById(R.id.captura).performClick();
        image = next(activity, ImagenActivity.class);
        // A capture opens with an empty title; row 0 must open b550_2 at w500.
        assertEquals("", image.getStringExtra("titulo"));
        assertEquals("https://image.tmdb.org/t/p/w500/b550_2.jpg", image.getStringExtra("url"));

        // ImagenActivity is built from the cast photo intent; replace strips the separator from
        // the single title text, leaving Nube, and the w500 image must be requested.
        ImagenActivity shown = Robolectric.buildActivity(ImagenActivity.class, photo).setup().get();
        assertEquals("Nube", texts(shown.findViewById(R.id.titulo)).replace(" | ", ""));
        waitUntil(() -> StandInServer.requests().toString().contains("https://image.tmdb.org/t/p/w500/a550_3.jpg"));
    }

    @Test
    public void moviePageWithoutTmdbImagesStillOpensItsTabsAndEmptyPostersOpenNothing() {
        // Tmdb id 999 gives no images, yet the page must still build its three tabs and show the
        // overview text.
        PeliculaActivity unknown = openMovie("102", "Noche de Tormenta", "999");
        assertEquals(3, ((TabLayout) unknown.findViewById(R.id.tabs)).getTabCount());
        View info = unknown.infoFragment.getView();
        assertTrue(texts(info).contains("Tres desconocidos quedan atrapados en un faro durante una tormenta."));
        // An empty poster slot must start no activity when tapped.
        info.findViewById(R.id.poster2).performClick();
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // a single poster in another language fills no slot
        PeliculaActivity single = openMovie("103", "Sombras del Pasado", "552");
        // With tmdb 552, only a single poster in another language exists, so poster2 stays empty
        // as well.
        single.infoFragment.getView().findViewById(R.id.poster2).performClick();
        assertNull(shadowOf(single).getNextStartedActivity());
    }

    @Test
    public void playWithOneLinkStartsPlayerAndWithSeveralOpensLinkList() {
        PeliculaActivity single = openMovie("103", "Sombras del Pasado", "552");
        // Sombras del Pasado has one link, so play starts PlayerActivity directly with that link's
        // URL, the title and tipo 2.
        single.infoFragment.getView().findViewById(R.id.btnPlay).performClick();
        Intent play = next(single, PlayerActivity.class);
        assertEquals("http://gamovideo.com/gv103", play.getStringExtra("url"));
        assertEquals("Sombras del Pasado", play.getStringExtra("nombre"));
        assertEquals(2, play.getIntExtra("tipo", 0));

        PeliculaActivity several = openMovie("102", "Noche de Tormenta", "551");
        several.infoFragment.getView().findViewById(R.id.btnPlay).performClick();
        // Noche de Tormenta has several links, so play opens EnlacesActivity with tipo 1; the
        // download test below shows tipo 2 for the same list opened from download.
        Intent list = next(several, EnlacesActivity.class);
        assertEquals(1, list.getIntExtra("tipo", 0));
        // The three flag images are dropped from Picasso's memory cache, so EnlacesActivity must
        // request them again, and the wait below can see each fetch.
        String[] flags = {"http://puu.sh/qlf8z/d12e34aa74.png", "http://puu.sh/qljfQ/53fe53d544.png", "http://puu.sh/qljf6/c85d0d8cf4.png"};
        for (String flag : flags) {
            Picasso.get().invalidate(flag);
        }
        EnlacesActivity links = linkList(list);
        ListView rows = links.getListView();
        // The list has six links; only the first three rows are read.
        assertEquals(6, rows.getAdapter().getCount());
        // quality as text, language as flag: Latino, Español, any other
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add(texts(rows.getAdapter().getView(i, null, rows)));
        }
        // Each row shows only its quality as text, because the language is shown as a flag image,
        // one flag per language type.
        assertEquals(List.of("HD | ", "SD | ", "HD 1080p | "), shown);
        waitUntil(() -> StandInServer.requests().toString().contains(flags[0])
                && StandInServer.requests().toString().contains(flags[1]) && StandInServer.requests().toString().contains(flags[2]));

        // Row 2 holds the rapidvideo page. Its page URL, not a resolved file, goes to the player,
        // and the list must finish.
        tapLink(links, 2);
        play = next(links, PlayerActivity.class);
        assertEquals("http://rapidvideo.com/e/rv102", play.getStringExtra("url"));
        assertEquals("Noche de Tormenta", play.getStringExtra("nombre"));
        assertTrue(links.isFinishing());
    }

    @Test
    public void downloadResolvesLinkAndEnqueuesAfterStoragePermission() {
        // The ad request list is cleared, so the count below covers only this download tap.
        InterstitialAd.requests.clear();
        // refused once before, so Android offers a rationale: the permission is still asked first
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        // one link: the page is resolved, the permission asked, the file enqueued after the grant
        PeliculaActivity single = openMovie("103", "Sombras del Pasado", "552");
        single.infoFragment.getView().findViewById(R.id.btnDescargar).performClick();
        // One download tap must make exactly one interstitial ad request.
        assertEquals(1, InterstitialAd.requests.size());
        waitUntil(() -> shadowOf(single).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(single).getLastRequestedPermission();
        // Even with a rationale offered, the permission request must hold only
        // WRITE_EXTERNAL_STORAGE.
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        // Nothing may be enqueued before the permission is granted.
        assertEquals(List.of(), downloads());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is set on the shadow first and then the result callback is called by hand with
        // the recorded request code, as the system would.
        single.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The page link gv103 must resolve to gv103.mp4, saved as Download//descargas/ plus the
        // file name.
        assertEquals(List.of("http://gamovideo.com/v/gv103.mp4 -> Download//descargas/gv103.mp4"), downloads());

        // several links, the permission withdrawn: the list stays open while it is asked, then downloads
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PeliculaActivity several = openMovie("102", "Noche de Tormenta", "551");
        several.infoFragment.getView().findViewById(R.id.btnDescargar).performClick();
        Intent list = next(several, EnlacesActivity.class);
        // From download, the several-link list opens with tipo 2.
        assertEquals(2, list.getIntExtra("tipo", 0));
        EnlacesActivity links = linkList(list);
        // Row 3 holds the streamango link; the list must stay open while the permission is asked,
        // and the queue must still hold only the first download.
        tapLink(links, 3);
        waitUntil(() -> shadowOf(links).getLastRequestedPermission() != null);
        assertFalse(links.isFinishing());
        assertEquals(1, downloads().size());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 is passed directly here rather than read from the recorded request.
        links.onRequestPermissionsResult(1, shadowOf(links).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The streamango embed page must resolve to its /v/d/ file, and the list must finish once
        // the download is enqueued.
        assertEquals("https://streamango.com/v/d/sm102.mp4 -> Download//descargas/sm102.mp4", downloads().get(1));
        assertTrue(links.isFinishing());

        // a '/' in the query leaves the file named after the path
        String signed = "http://cdn.streamhub.example/peliculas/101.mp4?firma=a/b";
        // enlaces is replaced by one signed direct link. The permission is already granted, so the
        // download is enqueued at once, named 101.mp4 after the path /peliculas/101.mp4 and not
        // after "b" from the query.
        tapLink(linkList(new Intent(list).putParcelableArrayListExtra("enlaces", new ArrayList<>(List.of(new Enlace(signed, "HD", "Latino"))))), 0);
        assertEquals(signed + " -> Download//descargas/101.mp4", downloads().get(2));

        // a page that names no file: the error dialog, nothing enqueued
        ArrayList<Enlace> dead = new ArrayList<>(List.of(new Enlace("http://gamovideo.com/gv999", "HD", "Latino")));
        // gv999's page names no file, so resolving fails.
        EnlacesActivity deadLinks = linkList(new Intent(list).putParcelableArrayListExtra("enlaces", dead));
        tapLink(deadLinks, 0);
        // The wait ends only when the latest dialog is showing and its window contains the
        // link_copiado_error text.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.link_copiado_error)));
        // The count stays at three, so the failed link enqueued nothing.
        assertEquals(3, downloads().size());
    }

    @Test
    public void streamResolverFindsTheFileOnEachVideoHost() {
        Map<String, String> found = new LinkedHashMap<>();
        // Ten pages cover five video hosts and one direct file. Each host has one page that names
        // a file, and every host except streamin.to also has one page that does not.
        String[] pages = {
            "http://gamovideo.com/gv102", "http://streamin.to/st102", "http://rapidvideo.com/e/rv102",
            "http://streamango.com/embed/sm102", "http://cdn.streamhub.example/peliculas/102.mp4",
            "http://gamovideo.com/gv999", "http://rapidvideo.com/e/rv999", "http://streamango.com/embed/sm999",
            "http://raptu.com/?v=rp999", "http://raptu.com/?v=rp102"};
        for (String page : pages) {
            // Each resolver is built and never called again, so it starts its work on construction
            // and reports only through the listener.
            new StreamResolver(Uri.parse(page), new StreamResolver.ResolveListener() {
                @Override
                public void onResolved(Uri uri) {
                    // Each answer is keyed by its page, so the map holds one outcome for each
                    // page.
                    found.put(page, uri.toString());
                }

                @Override
                public void onFailure() {
                    found.put(page, "failure");
                }
            });
        }
        // Waits for one answer per page, resolved or failed.
        waitUntil(() -> found.size() == pages.length);
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("http://gamovideo.com/gv102", "http://gamovideo.com/v/gv102.mp4");
        expected.put("http://streamin.to/st102", "http://streamin.to/v/st102.mp4");
        expected.put("http://rapidvideo.com/e/rv102", "http://rapidvideo.com/v/rv102.mp4");
        expected.put("http://streamango.com/embed/sm102", "https://streamango.com/v/d/sm102.mp4");
        // A URL that already points at an .mp4 file must resolve to itself.
        expected.put("http://cdn.streamhub.example/peliculas/102.mp4", "http://cdn.streamhub.example/peliculas/102.mp4");
        expected.put("http://gamovideo.com/gv999", "failure");
        expected.put("http://rapidvideo.com/e/rv999", "failure");
        expected.put("http://streamango.com/embed/sm999", "failure");
        expected.put("http://raptu.com/?v=rp999", "failure");
        expected.put("http://raptu.com/?v=rp102", "http://raptu.com/v/rp102.mp4");
        for (String page : pages) {
            // The page is the assertion message, so a mismatch names the host that went wrong.
            assertEquals(page, expected.get(page), found.get(page));
        }

        // streamin.to's packed script went to the back end's unpack/; raptu's page is answered ten seconds later
        assertTrue(StandInServer.requests().stream().anyMatch(r -> r.method.equals("POST")
                && r.url.startsWith(StandInServer.BASE_URL + "unpack") && r.body.startsWith("js=eval%28function")));
        // The delayed raptu request is waited for rather than read at once, and it must carry
        // X-Requested-With set to XMLHttpRequest.
        waitUntil(() -> StandInServer.requests().stream().anyMatch(r -> r.url.equals("https://www.raptu.com/?r=rp102&t=0")
                && "XMLHttpRequest".equals(r.header("X-Requested-With"))));
    }
}
