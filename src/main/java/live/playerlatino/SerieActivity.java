/*
 * Shows one series as expandable seasons of episodes. start puts the id, name, poster and backdrop
 * into Intent extras, and onCreate reads them back to set the title, load the backdrop and bind an
 * EpisodeAdapter to the shared seasons list. onCreate then requests "episodios/<id>" and fills
 * that list in place from the JSON reply before telling the adapter to refresh. onResume reports
 * the series name as the current analytics screen.
 */
package live.playerlatino;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.movies.Network;
import app.movies.model.Episode;
import app.movies.model.Season;

import app.player.adapter.EpisodeAdapter;

import androidx.appcompat.app.AppCompatActivity;

import ads.core.AppState;
import com.squareup.picasso.Picasso;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerieActivity extends AppCompatActivity {
    /**
     * Built over the same seasons list instance, so seasons added to that list appear after
     * notifyDataSetChanged.
     */
    public EpisodeAdapter adapter;
    public List<Season> seasons = new ArrayList<>();
    public String backdropUrl;
    public String seriesName;
    public String serieId;

    /**
     * The extra keys written here must match the ones onCreate reads; "tipo" is set to 3 but is
     * not read in this activity.
     */
    public static void start(Context context, String id, String nombre, String poster, String backdrop) {
        Intent starter = new Intent(context, SerieActivity.class);
        starter.putExtra("id", id);
        starter.putExtra("nombre", nombre);
        starter.putExtra("poster", poster);
        starter.putExtra("backdrop", backdrop);
        starter.putExtra("tipo", 3);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it; "0" is used
        // when no "tema" preference is saved.
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        AppState.applyTheme(prefs.getString("tema", "0"), this);
        setContentView(R.layout.activity_serie);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        seriesName = getIntent().getStringExtra("nombre");
        backdropUrl = getIntent().getStringExtra("backdrop");
        serieId = getIntent().getStringExtra("id");

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(seriesName);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        ExpandableListView expandableListView = findViewById(R.id.rv);

        ImageView backdrop = findViewById(R.id.backdrop);
        Picasso.get().load(backdropUrl).into(backdrop);

        // Tints the loading spinner with the shared accent colour; Color.parseColor throws if that
        // string is not a valid colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.accentColor), PorterDuff.Mode.SRC_IN);
        // The list is still empty here and is filled later by the response handler.
        adapter = new EpisodeAdapter(this, seasons, getIntent().getStringExtra("poster"));
        expandableListView.setAdapter(adapter);

        // The reply is read as a JSON object that maps season-number keys to arrays of episode
        // arrays.
        new Network.HttpTask("episodios/" + serieId, new Network.HttpTask.HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                // 8 is View.GONE, and the spinner is hidden before parsing, so it goes away even
                // when parsing fails.
                progressBar.setVisibility(8);
                try {
                    JSONObject mainObj = new JSONObject(response);
                    Iterator<String> iter = mainObj.keys();
                    List<String> keys = new ArrayList<>();
                    while(iter.hasNext()){
                        String key = iter.next();
                        keys.add(key);
                    }
                    // JSON object keys have no set order, so they are sorted to order the seasons.
                    // The sort is by number, so "1", "10", "2" come out as "1", "2", "10".
                    Collections.sort(keys, (a, b) -> Integer.valueOf(a).compareTo(Integer.valueOf(b)));
                    for (String key : keys) {
                        JSONArray episodes = mainObj.getJSONArray(key);
                        // The group label uses the raw key, so key "2" gives "Temporada 2".
                        Season season = new Season("Temporada " + key);
                        seasons.add(season);

                        // each entry: [id, poster, episode number, season number]
                        for (int i = 0; i< episodes.length(); i++) {
                            JSONArray episode = episodes.getJSONArray(i);
                            String episodeId = episode.optString(0);
                            String episodePoster = episode.optString(1);
                            // optString returns "" for a missing entry, which makes parseInt throw
                            // and stops all further parsing. Example: an episode value of "3" in
                            // season "1" gives "03" and "01", and the title becomes "<name>
                            // 01x03".
                            String currentEpisode = String.format("%02d", Integer.parseInt(episode.optString(2)));
                            String currentSeason = String.format("%02d", Integer.parseInt(episode.optString(3)));
                            Episode e = new Episode(episodeId, seriesName + " " + currentSeason + "x" + currentEpisode, episodePoster);
                            season.episodes.add(e);
                        }
                    }

                    // Called once, after every season is built, so the list redraws a single time.
                    adapter.notifyDataSetChanged();
                    // A series with only one season has that group opened so its episodes show
                    // without a tap.
                    if (adapter.seasons.size() == 1) expandableListView.expandGroup(0);
                } catch (Exception e) {
                }
            }
        }).execute();
        expandableListView.setFocusable(true);
        expandableListView.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate, and it is handled the same way as
        // Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the screen name is reported again each time.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, seriesName, null);
    }
}
