/*
 * Builds the series screen: a grid whose column count comes from screen size, orientation and
 * layout mode, filled from the "series" request. parseSeries turns the response into Serie items
 * in the list the adapter wraps. It publishes the adapter as MainActivity.serieAdapter and may
 * open one series named in the launching intent's extras. The progress bar is hidden after
 * parsing, whatever the outcome.
 */
package app.movies;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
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

import app.player.adapter.SerieAdapter;
import app.movies.model.Serie;

import java.util.ArrayList;
import java.util.List;

import live.playerlatino.MainActivity;
import live.playerlatino.R;
import live.playerlatino.SerieActivity;

import org.json.JSONArray;

public class SeriesFragment extends Fragment {
    public SerieAdapter adapter;

    public List<Serie> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_series, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.accentColor), android.graphics.PorterDuff.Mode.SRC_IN);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        //obtener nro columnas de acuerdo al tamaño de pantalla
        WindowManager wm = (WindowManager) MainActivity.activeContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        int dpi = displaymetrics.densityDpi;
        double wi = (double) width / (double) dpi;
        double hi = (double) height / (double) dpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        int rotation = getActivity().getResources().getConfiguration().orientation;

        int n = 0;
        // List mode uses one column in portrait and three otherwise, regardless of screen size;
        // grid widths under 351 pixels get 3 in either orientation.
        if (AppState.layoutMode == LayoutMode.LISTA) {
            if (rotation == Configuration.ORIENTATION_PORTRAIT) {
                n = 1;
            } else {
                n = 3;
            }
        } else {
            if (width < 351) {
                n = 3;
            } else {
                // Large screens get more columns than in the channel grid. Example: 1600x2560 at
                // 320 dpi is 5 by 8 inches, a diagonal near 9.43, so 4 columns in portrait and 6
                // in landscape.
                if (screenInches > 7.0) {
                    if (rotation == Configuration.ORIENTATION_PORTRAIT)
                        n = 4;
                    else
                        n = 6;
                } else {
                    if (rotation == Configuration.ORIENTATION_LANDSCAPE)
                        n = 4;
                    else
                        n = 3;
                }
            }
        }

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(MainActivity.activeContext, n);
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();

        adapter = new SerieAdapter(items);
        recyclerView.setAdapter(adapter);
        // Parsing and hiding the spinner both run in this callback, after the request completes.
        Network.HttpTask HttpTask = new Network.HttpTask("series", new Network.HttpTask.HttpCallback() {
            @Override
            public void onResponse(int responseCode, String response) {
                parseSeries(response);
                progressBar.setVisibility(View.GONE);
            }
        },"",0);
        HttpTask.execute();

        recyclerView.setFocusable(true);
        recyclerView.requestFocus();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Series", null);        
        
        return view;
    }

    /**
     * Each element is an array read by position: id, name, subtitle, image, backdrop. A row that
     * is too short or is not an array throws and ends the loop. Rows already added stay in items
     * and are shown.
     */
    public final void parseSeries(String response){
        try {
            JSONArray channels = new JSONArray(response);
            for (int i = 0; i < channels.length(); i++) {
                JSONArray json = channels.getJSONArray(i);

                String id = json.getString(0);
                String name = json.getString(1);
                String subtitle = json.getString(2);
                String image = json.getString(3);
                String backdrop = json.getString(4);

                // Relative image and backdrop paths get a fixed image-host prefix; values already
                // starting with http are kept as they are.
                if(!image.startsWith("http"))
                    image = "https://image.tmdb.org/t/p/" + image;

                if(!backdrop.startsWith("http"))
                    backdrop = "https://image.tmdb.org/t/p/" + backdrop;

                items.add(new Serie(id, name, subtitle, image, backdrop,"10"));
            }
            // Reached only when every row parsed, because a failing row jumps to the catch and
            // skips this line and the startup lookup below.
            MainActivity.serieAdapter = adapter;

            //abrir la serie indicada en los extras
            if(MainActivity.startupMessageType == 3){
                // Type 3 is cleared before the search so the series opens only once; a missing
                // "msg_3" extra defaults to "0", which skips the search.
                MainActivity.startupMessageType = 0;
                Bundle extras = getActivity().getIntent().getExtras();
                if(extras != null){
                    String msgId = extras.getString("msg_3", "0");
                    if(!msgId.equals("0")){
                        for (Serie serie : items){
                            if(serie.id.equals(msgId)) {
                                SerieActivity.start(getActivity(), serie.id, serie.name, serie.poster, serie.backdrop);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {}
        // Runs outside the try, so rows added before a failure are still shown.
        adapter.notifyDataSetChanged();
    }
}
