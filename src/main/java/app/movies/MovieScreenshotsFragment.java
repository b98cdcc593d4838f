/*
 * Inflates a vertical RecyclerView for screenshots and attaches whatever CaptureAdapter is in the
 * public adapter field at that moment. The field has to be set before onCreateView for items to
 * appear, since nothing here creates or refreshes an adapter.
 */
package app.movies;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import app.player.adapter.CaptureAdapter;

public class MovieScreenshotsFragment extends Fragment {

    public RecyclerView recyclerView;
    public CaptureAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(live.playerlatino.R.layout.fragment_pelicula_capturas, container, false);

        this.recyclerView = rootView.findViewById(live.playerlatino.R.id.rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(MovieScreenshotsFragment.this.getActivity());
        this.recyclerView.setLayoutManager(layoutManager);

        this.recyclerView.setHasFixedSize(true);
        // A null adapter leaves the list empty. Assigning adapter after this point does not attach
        // it.
        this.recyclerView.setAdapter(adapter);

        return rootView;
    }
}
