/*
 * Shows a movie's cast as a vertical list. The view is first created with an empty ActorAdapter;
 * an HTTP request for the movie's credits then fills the shared actorList from the JSON "cast"
 * array and refreshes the adapter. The movie id and the key sent as api_key are read from static
 * PeliculaActivity state when the view is created.
 */
package app.movies;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import app.player.adapter.ActorAdapter;
import app.movies.model.Actor;

import java.util.ArrayList;
import java.util.List;

import live.playerlatino.PeliculaActivity;
import live.playerlatino.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieCastFragment extends Fragment {

    public ActorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pelicula_reparto, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The list is final so the callback can add to it. The adapter holds this same list, so
        // actors appear once notifyDataSetChanged runs.
        final List<Actor> actorList = new ArrayList<>();
        this.adapter = new ActorAdapter(actorList);
        recyclerView.setAdapter(this.adapter);

        // The URL is built from the static movie id and the "imdb" preference, which defaults to
        // an empty string.
        new Network.HttpTask("https://api.themoviedb.org/3/movie/" + PeliculaActivity.imdbId + "/credits?language=es&api_key=" + PeliculaActivity.prefs.getString("imdb", ""), new Network.HttpTask.HttpCallback() {
            @Override
            public void onResponse(int statusCode, String result) {
                try {
                    JSONArray jsonArray2 = new JSONObject(result).getJSONArray("cast");
                    for(int i = 0; i < jsonArray2.length(); ++i) {
                        JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                        // "(voice)" becomes "(Voz)", and profile_path is appended to the w92 image
                        // base. A JSONException on any entry ends parsing silently, and entries
                        // added before it stay in the list and are shown.
                        actorList.add(new Actor(jsonObject2.getString("name"), jsonObject2.getString("character").replace("(voice)", "(Voz)"), "https://image.tmdb.org/t/p/w92"+jsonObject2.getString("profile_path")));
                    }
                } catch (JSONException ignored) { }
                // Runs whether or not parsing succeeded, so the actors added up to that point are
                // shown.
                adapter.notifyDataSetChanged();
            }
        }).execute();

        return rootView;
    }
}
