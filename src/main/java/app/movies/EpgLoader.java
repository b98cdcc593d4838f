/*
 * First stage of loading a playlist: receives the program guide JSON, rebuilds the local guide
 * table from it, then requests the playlist itself. The StreamParser it creates reads this
 * loader's fields to fill the shared item list and update the views.
 */
package app.movies;

import android.view.View;
import android.widget.ProgressBar;

import app.movies.db.ListaDatabase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgLoader implements Network.HttpTask.HttpCallback {

    public final ListaFragment fragment;
    public final ProgressBar progressBar;
    public final List items;
    public final View rootView;
    public final StreamAdapter adapter;

    public EpgLoader(ListaFragment fragment, ProgressBar progressBar, List items, View rootView, StreamAdapter adapter) {
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.items = items;
        this.rootView = rootView;
        this.adapter = adapter;
    }

    @Override
    public void onResponse(int statusCode, String response) {
        ListaDatabase db = ListaDatabase.getInstance(fragment.getActivity());
        // Clears every stored guide row before parsing, so a failed or empty response leaves the
        // table empty rather than stale.
        db.streams.delete("streams", null, null);

        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                JSONArray title = obj.getJSONArray("nombres");
                String subtitle = obj.getString("programa");
                // Each entry's "nombres" array gives one or two names, stored in lowercase; with
                // one name, the second column gets an empty string.
                if (title.length() == 1) {
                    db.insert(title.getString(0).toLowerCase(), "", subtitle);
                } else {
                    db.insert(title.getString(0).toLowerCase(), title.getString(1).toLowerCase(), subtitle);
                }
            }
        } catch (Exception ignored) {
        }

        // Runs even if parsing failed, so the playlist still loads, just without subtitles.
        Network.HttpTask streamsTask = new Network.HttpTask(
                fragment.playlist.id,
                new StreamParser(this, db)
        );
        streamsTask.execute(new String[0]);
    }
}
