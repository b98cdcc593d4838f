/*
 * Shows one playlist as a grid of streams. onCreate reads the Lista from the "lista" argument.
 * onCreateView checks connectivity, picks a column count from the layout mode, screen width,
 * diagonal size and orientation, and wires an empty item list to a StreamAdapter. It then starts
 * the guide request; its EpgLoader chains into StreamParser, which fills that same list and
 * notifies the adapter.
 */
package app.movies;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import ads.core.AppState;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.movies.db.ListaDatabase;

import java.util.ArrayList;
import java.util.List;

import live.playerlatino.MainActivity;
import live.playerlatino.R;
import live.playerlatino.model.Lista;

public class ListaFragment extends Fragment {

    /**
     * Its title keys the favorite names and the adapter's list id; its id is the playlist path
     * requested after the guide.
     */
    public Lista playlist;
    /**
     * Names stored under this playlist's title; StreamParser marks streams whose titles match
     * exactly as favorites and moves them to the top.
     */
    public ArrayList<String> streamNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_lista, container, false);

        // With no network, the fragment shows a dialog whose button finishes the host activity,
        // and returns the view without setting up the grid.
        if (Network.isNetworkDown()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ListaFragment.this.getActivity().finish();
                }
            };
            builder.setPositiveButton("Ok", finishListener);
            builder.setTitle("Es necesario tener conexion a internet");
            builder.create().show();
            return rootView;
        }

        final ProgressBar progress = rootView.findViewById(R.id.progressBar);
        progress.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.accentColor), PorterDuff.Mode.SRC_IN);

        RecyclerView mRecyclerView = rootView.findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);

        WindowManager wm = (WindowManager) MainActivity.activeContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;
        // Diagonal in inches from pixel size over density: for example, 1080x1920 at 480 dpi gives
        // sqrt(2.25² + 4²) ≈ 4.59.
        double x = Math.pow(widthPixels / (double) densityDpi, 2);
        double y = Math.pow(heightPixels / (double) densityDpi, 2);
        double screenInches = Math.sqrt(x + y);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        int orientationSpan;
        // List mode uses 1 or 2 columns, screens narrower than 351 px use 2 or 3, screens over 7
        // inches use 3 or 5, and the rest use 2 or 4; landscape always gets the larger value.
        if (AppState.layoutMode == LayoutMode.LISTA) {
            orientationSpan = orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        } else if (widthPixels < 351) {
            orientationSpan = orientation != Configuration.ORIENTATION_LANDSCAPE ? 2 : 3;
        } else if (screenInches > 7) {
            orientationSpan = orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
        } else {
            orientationSpan = orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
        }
        mRecyclerView.setLayoutManager(new GridLayoutManager(MainActivity.activeContext, orientationSpan));

        streamNames = ListaDatabase.getInstance(getActivity()).getNames(playlist.title);
        streamNames.size();

        // Shared with EpgLoader and StreamParser, which add to it after both requests finish; the
        // adapter and the span lookup read this same list.
        final List items = new ArrayList<>();
        StreamAdapter adapter = new StreamAdapter(items);
        adapter.listId = playlist.title;
        mRecyclerView.setAdapter(adapter);

        final int width = orientationSpan;

        // Header items take the whole row, streams one cell each.
        ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (items.get(position) instanceof HeaderItem) {
                            return width;
                        } else {
                            return 1;
                        }
                    }
                }
        );

        final StreamAdapter adapterRef = adapter;
        // A relative path, so HttpTask prefixes the base URL and appends the query; the empty body
        // keeps it a GET, and a timeout of 0 leaves the connection's default.
        Network.HttpTask epgTask = new Network.HttpTask(
                "lista_epg",
                new EpgLoader(this, progress, items, rootView, adapterRef),
                "", 0
        );
        epgTask.execute(new String[0]);

        mRecyclerView.setFocusable(true);
        mRecyclerView.requestFocus();

        // Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Lista M3U", null /* class override */);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, playlist stays null, yet onCreateView reads its title and id, so
            // callers must pass a "lista" parcelable.
            playlist = getArguments().getParcelable("lista");
        }
    }
}
