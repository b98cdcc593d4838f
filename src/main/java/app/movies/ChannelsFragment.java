/*
 * Builds the TV channel screen. It checks connectivity, loads favorite ids from the local database
 * and picks a grid column count from screen size, orientation and layout mode. It then requests a
 * channel list whose path encodes the genre or saved categories, the sort order, the user code and
 * the parental flag. The response fills one shared items list of HeaderItem and StreamItem
 * entries, which both the adapter and the span lookup read, and favorites are moved toward the
 * top. A startup message may then open one channel in the player, and genre comes from arguments
 * read in onCreate, which the fragment lifecycle runs before onCreateView.
 */
package app.movies;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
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
import live.playerlatino.PlayerActivity;
import live.playerlatino.R;

import org.json.JSONArray;

public class ChannelsFragment extends Fragment {
    /**
     * Adapter for the shown list; it wraps the same items list that onResponse fills.
     */
    public StreamAdapter adapter;
    /**
     * Mixed HeaderItem and StreamItem entries; the span lookup checks each entry's type to decide
     * how many columns it takes.
     */
    public List<Object> items;
    /**
     * Set true whenever at least one favorite id exists; favorite rows are then inserted at
     * favoriteIndex instead of being appended.
     */
    public boolean showFavorites = false;
    /**
     * Ids from the database list keyed "0"; a row whose id is in here is built with the extra true
     * flag.
     */
    public ArrayList<String> favoriteIds;
    /**
     * Saved "ordenLista" value, default "1"; the value "2" turns on the favorites header and the
     * per-category headers.
     */
    public String sortOrder;
    /**
     * Path segment from the "genero" argument; empty means the full list, which is also published
     * as MainActivity.tvAdapter.
     */
    public String genre;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_canales, container, false);

        // Without a connection the user only sees a dialog whose button finishes the host
        // activity; returning early leaves adapter, items and favoriteIds unset.
        if(Network.isNetworkDown()){
            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getActivity().finish();
                }
            };
            alertDialogBuilder2.setPositiveButton("Ok", okListener);
            alertDialogBuilder2.setTitle("Es necesario tener conexi\u00f3n a internet");
            alertDialogBuilder2.create().show();

            return view;
        }

        //obtener lista favoritos
        ListaDatabase db = ListaDatabase.getInstance(getActivity());
        // A non-empty result makes showFavorites true, which the response handler uses to place
        // favorite rows first.
        favoriteIds = db.getItemIds("0");
        if(favoriteIds.size() > 0){
            showFavorites = true;
        }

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
        // Diagonal size in inches from pixels over dpi. Example: 1080x1920 at 480 dpi gives 2.25
        // by 4 inches and a diagonal near 4.59, so a portrait phone in grid mode gets 3 columns.
        double wi = (double) width / (double) dpi;
        double hi = (double) height / (double) dpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        int rotation = getActivity().getResources().getConfiguration().orientation;

        int n = 0;
        // List mode ignores screen size: one column in portrait, three otherwise. Grid mode uses 3
        // below 351 pixels of width, 3 or 5 on screens over 7 inches, and otherwise 4 in landscape
        // and 3 in portrait.
        if(AppState.layoutMode == LayoutMode.LISTA){
            if(rotation == Configuration.ORIENTATION_PORTRAIT) {
                n = 1;
            } else{
                n = 3;
            }
        }else {
            if (width < 351) {
                n = 3;
            } else {
                if (screenInches > 7.0) {
                    if (rotation == Configuration.ORIENTATION_PORTRAIT)
                        n = 3;
                    else
                        n = 5;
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
        adapter = new StreamAdapter(items);
        recyclerView.setAdapter(adapter);

        //los encabezados ocupan toda la fila
        final int columns = n;
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // Reads the shared items list by position, so it must hold the same entries the
                // adapter shows; anything that is not a HeaderItem takes a single column.
                if(items.get(pos) instanceof HeaderItem)
                    return columns;
                return 1;
            }
        };
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(spanSizeLookup);

        String url;
        // genre must be non-null here, and it is set only from the "genero" argument read in onCreate().
        // A genre path ignores the saved category filter. An empty filter requests category 0.
        if(!genre.isEmpty()){
            url = "tv/" + genre;
        }else{
            String categorias = AppState.prefs.getString("categorias","");
            if(categorias.equals("")){
                url = "tv" + "/0";
            }else{
                url = "tv" + "/" + categorias;
            }
        }

        // The sort order always follows the genre or category part, then the optional user code
        // and a trailing "/1" in parental mode. Example: empty genre, categories "3-5", order "2",
        // user code "u1" and parental on give "tv/3-5/2/u1/1".
        sortOrder = AppState.prefs.getString("ordenLista", "1");
        url = url + "/" + sortOrder;

        String userCode = AppState.prefs.getString("user_code", "");
        if(!userCode.isEmpty()){
            url = url + "/" + userCode;
        }

        boolean parental = AppState.prefs.getBoolean("parental", false);
        if(parental){
            url = url + "/1";
        }

        // The callback runs after the request completes and fills items in place; the adapter is
        // refreshed once at the end, not per row.
        Network.HttpTask HttpTask = new Network.HttpTask(url, new Network.HttpTask.HttpCallback() {
            @Override
            public void onResponse(int responseCode, String response) {
                int favoriteIndex = 0;

                // With sort order "2" and some favorites, a "Favoritos" header goes first and
                // favorites are inserted right after it from index 1; otherwise favorite slots
                // start at index 0.
                if(showFavorites && sortOrder.equals("2")){
                    items.add(new HeaderItem("Favoritos"));
                    favoriteIndex = 1;
                }

                try {
                    JSONArray channels = new JSONArray(response);
                    // Holds the previous row's category; a header is added only when it changes,
                    // so a category that reappears after another one gets a second header.
                    String lastCategoryId = "";

                    // Each row is read by position: id, name, image, stream url, subtitle, stream
                    // type, extra, category id. A short row throws and ends parsing, and the rows
                    // added so far are kept and shown.
                    for (int i = 0; i < channels.length(); i++) {
                        JSONArray json = channels.getJSONArray(i);

                        String id = json.getString(0);
                        String name = json.getString(1);
                        String image = json.getString(2);
                        String streamUrl = json.getString(3);
                        String subtitle = json.getString(4);
                        String streamType = json.getString(5);
                        String extra = json.getString(6);
                        String categoria = json.getString(7); //category id

                        if(subtitle.equals("")){
                            subtitle = "";
                        }

                        // An empty image is replaced by a fixed placeholder URL; relative stream
                        // and image values are then prefixed with the site's stream path and an
                        // image host.
                        if(image.equals("")){
                            image = "http://puu.sh/maUKo/8e150a92a0.png";
                        }

                        if(!streamUrl.startsWith("http"))
                            streamUrl = Network.siteUrl + "stream/" + streamUrl;

                        if(!image.startsWith("http"))
                            image = "http://puu.sh/" + image;

                        if (sortOrder.equals("2")) {
                            if (!categoria.equals(lastCategoryId)) {
                                items.add(new HeaderItem(MainActivity.categoryNames.get(categoria)));
                                lastCategoryId = categoria;
                            }
                        }

                        // Each favorite goes into the next favorite slot, so favorites keep their
                        // response order ahead of the rest. Example with order "2" and favorite 7:
                        // rows 5 then 7, both in category A, give Favoritos, 7, A header, 5.
                        if(favoriteIds.contains(id)){
                            int index = 0;
                            if(showFavorites){
                                index = favoriteIndex;
                                favoriteIndex++;
                            }else{
                                index = items.size();
                            }
                            items.add(index, new StreamItem(id, streamUrl, name, image, subtitle, streamType, extra, true));
                        }else{
                            items.add(new StreamItem(id, streamUrl, name, image, subtitle, streamType, extra));
                        }
                    }
                } catch (Exception ex) {}
                // Runs even when parsing stopped early, so any rows added before the failure are
                // shown.
                adapter.notifyDataSetChanged();
                // Only the unfiltered list is published, for other screens to reach through
                // MainActivity.tvAdapter.
                if(genre.equals("")){
                    MainActivity.tvAdapter = adapter;
                }
                progressBar.setVisibility(View.GONE);

                // The type is reset to 0 before the search so the startup channel opens only once;
                // the matching StreamItem is launched with its adapter position.
                if(MainActivity.startupMessageType == 1){
                    MainActivity.startupMessageType = 0;
                    Bundle extras = getActivity().getIntent().getExtras();
                    if(extras != null && extras.containsKey("msg_1")){
                        String msgId = extras.getString("msg_1", "0");
                        if(!msgId.equals("0")){
                            for (Object item : items){
                                if(item instanceof StreamItem){
                                    StreamItem streamItem = (StreamItem)item;
                                    if(streamItem.id.equals(msgId)) {
                                        PlayerActivity.launch(getActivity(), streamItem.id, streamItem.url, streamItem.title, streamItem.image, streamItem.group, adapter.findPosition(streamItem.id), 1);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        HttpTask.execute();

        recyclerView.setFocusable(true);
        recyclerView.requestFocus();

        // The analytics screen is "TV" for the full list, and otherwise "TV " followed by the
        // category name looked up by genre.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        if(genre.isEmpty()) {
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "TV", null);
        }else{
            mFirebaseAnalytics.setCurrentScreen(getActivity(), new StringBuilder("TV ").append(MainActivity.categoryNames.get(genre)).toString(), null);
        }
        
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The "genero" argument, when present, becomes the path segment that onCreateView puts in
        // the request URL.
        if (args != null) {
            genre = args.getString("genero");
        }
    }
}
