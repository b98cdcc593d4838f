/*
 * Loads a movie catalogue, for one genre or for all, into a grid whose column count depends on
 * screen size, orientation and list/grid mode. onCreateView starts an HTTP request. Its callback
 * parses the JSON through parseMovies into the movies list shared with the adapter, hides the
 * progress bar and, on a 200 response, caches the raw body. parseMovies also publishes the adapter
 * to MainActivity for the full catalogue, and it may open a movie named in the launching intent.
 * Context, colour and preferences are read from static MainActivity and AppState fields.
 */
package app.movies;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import ads.core.AppState;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import live.playerlatino.MainActivity;
import live.playerlatino.PeliculaActivity;
import live.playerlatino.R;

import org.json.JSONArray;
import org.json.JSONException;

public class MoviesFragment extends Fragment {

    public MovieAdapter adapter;
    public List<Movie> movies;
    /**
     * Set from the "genero" argument, where an empty string means all movies. Without arguments it
     * stays null, and onCreateView throws at the genre check.
     */
    public String genre;

    /**
     * Static entry point that only delegates to parseMovies.
     */
    public static void applyMovies(MoviesFragment fragment, String jsonMovies) {
        fragment.parseMovies(jsonMovies);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.genre = getArguments().getString("genero");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_peliculas, container, false);

        final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        // Tints the spinner with MainActivity.accentColor. That value must be a string
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.accentColor), PorterDuff.Mode.SRC_IN);

        RecyclerView recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        final WindowManager windowManager = (WindowManager) MainActivity.activeContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Pixels divided by dpi give inches. For example, 1080 px at 420 dpi is about 2.57 in.
        double displayMetricsWidth = ((double) displayMetrics.widthPixels / displayMetrics.densityDpi);
        double displayMetricsHeight = ((double) displayMetrics.heightPixels / displayMetrics.densityDpi);
        // Screen diagonal in inches
        double screenDiagonal = Math.sqrt(Math.pow(displayMetricsWidth, 2) + Math.pow(displayMetricsHeight, 2));

        // Worked example: 1080×1920 px at 420 dpi gives 2.57 and 4.57 in, a diagonal of about 5.2.
        // In grid mode and portrait that means 3 columns.
        int orientation = this.getActivity().getResources().getConfiguration().orientation;

        int columns;

        // List mode uses one column in portrait and three in any other orientation.
        if (AppState.layoutMode == LayoutMode.LISTA) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columns = 1;
            } else {
                columns = 3;
            }
        } else {
            // In grid mode, screens narrower than 351 px get 3 columns. Above a 7-inch diagonal: 4
            // in portrait, 6 otherwise. At or below 7 inches: 4 in landscape, 3 otherwise.
            if (displayMetrics.widthPixels < 351) {
                columns = 3;
            } else {
                if (screenDiagonal > 7) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        columns = 4;
                    } else {
                        columns = 6;
                    }
                } else {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        columns = 4;
                    } else {
                        columns = 3;
                    }
                }
            }
        }

        GridLayoutManager layoutManager = new GridLayoutManager(MainActivity.activeContext, columns);
        recyclerView.setLayoutManager(layoutManager);

        // A new list and adapter are made on every view creation. The list is shared with the
        // adapter, so parseMovies adds directly to what is shown.
        this.movies = new ArrayList<>();
        this.adapter = new MovieAdapter(this.movies);
        recyclerView.setAdapter(this.adapter);

        String path;

        // For example, genre "accion" requests "peliculas/accion".
        if (!this.genre.equals("")) {
            path = "peliculas/" + this.genre;
        } else {
            path = "peliculas";
        }

        new Network.HttpTask(path, new Network.HttpTask.HttpCallback() {
            @Override
            public void onResponse(int statusCode, String result) {
                // Parsing happens before caching, so the list fills even if the write fails. The
                // raw response of a good answer goes to "cache02", with the save time stored in
                // seconds under "lastCacheMovies"; a failed one leaves the last cache as it was.
                MoviesFragment.applyMovies(MoviesFragment.this, result);
                progressBar.setVisibility(View.GONE);
                if (statusCode != 200) {
                    return;
                }
                try {
                    FileOutputStream fos = MainActivity.activeContext.openFileOutput("cache02", Context.MODE_PRIVATE);
                    fos.write(result.getBytes());
                    fos.close();
                    AppState.prefs.edit().putLong("lastCacheMovies", System.currentTimeMillis() / 1000).apply();
                } catch (Exception ignored) { }
            }
        }).execute();

        // Focus goes to the grid so that key or remote navigation starts there.
        recyclerView.setFocusable(true);
        recyclerView.requestFocus();

        // Logs the screen name "Peliculas" for every genre, the full list included.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext());
        firebaseAnalytics.setCurrentScreen(this.getActivity(), "Peliculas", null);

        return rootView;
    }

    /**
     * Each entry is an array of id, title, poster, year, runtime, rating and an integer details
     * value. A malformed entry stops parsing; movies added before it remain and are shown.
     */
    public final void parseMovies(String jsonMovies) {
        try {
            // Entries are appended to movies without clearing it first.
            JSONArray jsonArray = new JSONArray(jsonMovies);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray jsonArray2 = jsonArray.getJSONArray(i);

                String movieId = jsonArray2.getString(0);
                String title = jsonArray2.getString(1);
                String tmdbPostersId = jsonArray2.getString(2);
                String releaseYear = jsonArray2.getString(3);
                String runtime = jsonArray2.getString(4);
                String rating = jsonArray2.getString(5);
                // getInt needs a numeric value, and a numeric string is coerced. Anything else
                // throws JSONException and ends parsing.
                String details = String.valueOf(jsonArray2.getInt(6));

                String posterUrl;

                // An empty poster field gets a fixed placeholder image. A value not starting with
                // "http" is appended to the image base after /t/p/, so it must include the size
                // segment, for example "w185/abc.jpg". A full URL is used as it is.
                if (tmdbPostersId.equals("")) {
                    posterUrl = "http://puu.sh/maUKo/8e150a92a0.png";
                } else {
                    if (!tmdbPostersId.startsWith("http")) {
                        posterUrl = "https://image.tmdb.org/t/p/" + tmdbPostersId;
                    } else {
                        posterUrl = tmdbPostersId;
                    }
                }

                this.movies.add(new Movie(movieId, title, posterUrl, "", releaseYear, runtime, details, rating));
            }

            // Only the full catalogue, with an empty genre, stores its adapter in
            // MainActivity.movieAdapter.
            if (this.genre.equals("")) {
                MainActivity.movieAdapter = this.adapter;
            }

            // Type 2 is used up once: it is reset before searching, so later parses skip this
            // block even when no movie matched.
            if (MainActivity.startupMessageType == 2) {
                MainActivity.startupMessageType = 0;

                Bundle bundle = this.getActivity().getIntent().getExtras();

                if (bundle != null) {
                    // msg_2 holds a movie id, and "0" or a missing key means none. The first movie
                    // with a matching id is opened.
                    String value = bundle.getString("msg_2", "0");
                    if (!value.equals("0")) {
                        for (final Movie movie : this.movies) {
                            if (movie.movieId.equals(value)) {
                                PeliculaActivity.start(MoviesFragment.this.getActivity(), movie.movieId, movie.title, movie.posterUrl, movie.details);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException ignored) { }
        // Runs even after a JSONException, so a partial list is still displayed.
        this.adapter.notifyDataSetChanged();
    }
}
