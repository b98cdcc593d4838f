/*
 * Shows one movie's detail screen. start packs the id, name, image and IMDb id into the intent,
 * and onCreate reads them back, applies the stored theme and sets the collapsing title. onCreate
 * then sends two requests: "pelicula/<id>" for the backdrop, details text and links, and
 * loadImages for the poster and backdrop lists. The loadImages callback builds the info and
 * gallery fragments from the instance fields and then calls setupViewPager. setupViewPager fills
 * three tabs: info, cast and captures.
 */
package live.playerlatino;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ads.core.AppState;
import com.squareup.picasso.Picasso;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import app.movies.MovieCastFragment;
import app.movies.MovieInfoFragment;
import app.movies.MovieScreenshotsFragment;
import app.movies.Network;
import app.player.adapter.CaptureAdapter;

import java.util.ArrayList;
import java.util.List;

import live.playerlatino.model.Enlace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeliculaActivity extends AppCompatActivity {

    /**
     * Static fields that onCreate assigns; prefs must be set before loadImages reads the "imdb"
     * key from it.
     */
    public static Context appContext;
    public static SharedPreferences prefs;

    /**
     * Static, taken from the "imdb" extra and used as the movie segment of the image request path.
     */
    public static String imdbId;
    /**
     * Poster URL fields hold an empty string when fewer than three posters are found.
     */
    public String imageUrl, title, peliculaId, details, firstPosterUrl, secondPosterUrl, thirdPosterUrl;
    /**
     * The first request's callback replaces this list.
     */
    public ArrayList<Enlace> links = new ArrayList<Enlace>();

    /**
     * Both fragments are assigned in the loadImages callback, on the success and failure paths,
     * before setupViewPager adds them as tabs.
     */
    public MovieInfoFragment infoFragment;
    public MovieScreenshotsFragment galleryFragment;

    /**
     * The extra keys here must match the ones onCreate reads: "id", "nombre", "imagen", "imdb".
     */
    public static void start(Context context, String id, String nombre, String imagen, String imdb) {
        Intent intent = new Intent(context, PeliculaActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("nombre", nombre);
        intent.putExtra("imagen", imagen);
        intent.putExtra("imdb", imdb);
        context.startActivity(intent);
    }

    public void loadImages() {
        // The API key comes from preferences under "imdb", with an empty default.
        new Network.HttpTask("https://api.themoviedb.org/3/movie/" + imdbId + "/images?api_key=" + prefs.getString("imdb", ""), new Network.HttpTask.HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                try {
                    infoFragment = new MovieInfoFragment();
                    JSONObject obj = new JSONObject(response);
                    JSONArray json_array = obj.getJSONArray("posters");
                    List<String> posters = new ArrayList<String>();

                    // Spanish posters are collected first, keeping their response order.
                    for (int i = 0; i < json_array.length(); i++) {
                        JSONObject object = json_array.getJSONObject(i);
                        if(object.getString("iso_639_1").equals("es")) {
                            posters.add(object.getString("file_path"));
                        }
                    }
                    // Fill up to three posters with ones in other languages
                    if(posters.size() < 3 && json_array.length() > 1) {
                        // Example: five posters with one Spanish gives that one plus the first two
                        // non-Spanish posters. A response with a single non-Spanish poster adds
                        // nothing, because the length check above fails.
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject object = json_array.getJSONObject(i);
                            if(!object.getString("iso_639_1").equals("es")) {
                                posters.add(object.getString("file_path"));
                                if(posters.size() == 3) {
                                    break;
                                }
                            }
                        }
                    }

                    // Example: with only "/a.jpg" found, the first URL is the w185 prefix plus
                    // "/a.jpg" and the other two are "".
                    firstPosterUrl = posters.size() > 0 ? "https://image.tmdb.org/t/p/w185" + posters.get(0) : "";
                    secondPosterUrl = posters.size() > 1 ? "https://image.tmdb.org/t/p/w185" + posters.get(1) : "";
                    thirdPosterUrl = posters.size() > 2 ? "https://image.tmdb.org/t/p/w185" + posters.get(2) : "";

                    // Always passes a three-slot array, with empty strings for missing posters.
                    infoFragment = MovieInfoFragment.newInstance(title, imageUrl, details, links, new String[] {firstPosterUrl, secondPosterUrl, thirdPosterUrl});

                    List<String> images = new ArrayList<String>();
                    JSONArray json_array2 = obj.getJSONArray("backdrops");
                    // The first backdrop is skipped
                    for (int i = 1; i < json_array2.length(); i++) {
                        // Backdrops use the w500 size. For example, four backdrops give indexes 1
                        // to 3, so three images; zero or one backdrop gives an empty list.
                        images.add("https://image.tmdb.org/t/p/w500" + json_array2.getJSONObject(i).getString("file_path"));
                    }

                    CaptureAdapter capture = new CaptureAdapter(images);
                    galleryFragment = new MovieScreenshotsFragment();
                    // The adapter is set on the public field directly rather than through
                    // arguments.
                    galleryFragment.adapter = capture;

                    // Runs only after both fragments exist, since setupViewPager adds them as
                    // tabs.
                    setupViewPager(PeliculaActivity.this);
                } catch (JSONException e) {
                    // Without images the tabs still open, with no posters and no captures
                    infoFragment = MovieInfoFragment.newInstance(title, imageUrl, details, links, new String[0]);
                    galleryFragment = new MovieScreenshotsFragment();
                    galleryFragment.adapter = new CaptureAdapter(new ArrayList<String>());
                    setupViewPager(PeliculaActivity.this);
                }
            }
        }).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before the theme call and before loadImages, both of which read preferences.
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Called before setContentView; "0" is used when no theme is stored.
        AppState.applyTheme(prefs.getString("tema", "0"), this);
        setContentView(R.layout.activity_pelicula);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        appContext = this;
        peliculaId = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("nombre");
        imageUrl = getIntent().getStringExtra("imagen");
        imdbId = getIntent().getStringExtra("imdb");

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setTitle(title);
        ab.setTitle(title);
        // A transparent collapsed colour hides the toolbar title once the bar collapses.
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(android.R.color.transparent));

        final ImageView backdrop = findViewById(R.id.backdrop);
        // The response is read as an object with an "info" array of poster and details, and a
        // "urls" array of three-string arrays.
        new Network.HttpTask("pelicula/" + peliculaId, new Network.HttpTask.HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray info = json.getJSONArray("info");
                    JSONArray urls = json.getJSONArray("urls");

                    String poster = info.getString(0);
                    details = info.getString(1);
                    // An empty poster falls back to the image passed in the intent.
                    if(poster.isEmpty()) {
                        Picasso.get().load(imageUrl).into(backdrop);
                    } else {
                        Picasso.get().load(poster).into(backdrop);
                    }

                    links = new ArrayList<Enlace>();
                    for(int i = 0; i < urls.length(); i++) {
                        JSONArray link = urls.getJSONArray(i);
                        // Each inner array's three strings go to Enlace in their positional order.
                        links.add(new Enlace(link.getString(0), link.getString(1), link.getString(2)));
                    }

                } catch (JSONException e) {

                }
            }
        }).execute();

        // Starts the image request, whose callback builds the tabs.
        loadImages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps two parallel lists, so the title at index i labels the fragment at index i.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Adding to both lists together keeps them the same length, and call order becomes tab
         * order.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

    /**
     * Builds a new adapter each time it is called. Tab order is info, cast, then captures.
     */
    public static void setupViewPager(PeliculaActivity pelicula) {
        ViewPager viewPager = pelicula.findViewById(R.id.viewpager);
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(pelicula.getSupportFragmentManager());
        adapter.addFragment(pelicula.infoFragment, "Información");
        // The cast fragment is created with no arguments, unlike the other two tabs.
        MovieCastFragment fragment = new MovieCastFragment();
        adapter.addFragment(fragment, "Reparto");
        adapter.addFragment(pelicula.galleryFragment, "Capturas");

        viewPager.setAdapter(adapter);

        TabLayout tabLayout = pelicula.findViewById(R.id.tabs);
        // Tab labels come from getPageTitle, so they match the titles passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);
    }

}
