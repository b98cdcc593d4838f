/*
 * Runs the app's main screen. It checks Google Play services, applies the stored theme, builds the
 * navigation drawer and bottom tabs, and swaps ChannelsFragment, MoviesFragment, SeriesFragment,
 * ListaFragment or HomeFragment into one content frame. Two HTTP requests drive its state. An init
 * call stores the default list addresses and may force an update or show server messages. A load
 * call, loadCategories, sets contentLoaded, inserts TV, movies and series groups at the top of the
 * drawer and fills the TV category rows. Most show methods do nothing until contentLoaded is true,
 * and the drawer handlers compute group positions from that flag, so drawer order and the flag
 * must change together.
 */
package live.playerlatino;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.roughike.bottombar.BottomBar;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import app.movies.MoviesFragment;
import app.movies.MovieAdapter;
import app.movies.ContentType;
import app.movies.LayoutMode;
import app.movies.StreamAdapter;
import app.movies.SeriesFragment;
import app.movies.ChannelsFragment;
import app.movies.MenuOption;
import app.movies.MenuExpandableAdapter;
import app.movies.MenuGroup;
import app.movies.HomeFragment;
import app.movies.ListaFragment;
import app.movies.DrawerToggle;
import app.movies.DismissListener;
import app.movies.DrawerMenuListener;
import app.movies.OpenUrlListener;
import app.movies.ApkInstallListener;
import app.movies.Network;
import app.movies.db.ListaDatabase;
import app.player.adapter.SerieAdapter;

import ads.core.AppState;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import live.playerlatino.model.Lista;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    /**
     * Cast session manager taken from the shared CastContext in onCreate. onResume adds
     * castListener to it and onPause removes it, but only while castEnabled is true.
     */
    public static SessionManager castSessionManager;
    /**
     * The search box filters whichever of these three adapters matches AppState.contentType. Only
     * the TV adapter is null-checked before use.
     */
    public static StreamAdapter tvAdapter;
    public static MovieAdapter movieAdapter;
    public static SerieAdapter serieAdapter;
    /**
     * When true, collapsing the first drawer group while content is loaded rebuilds the TV screen;
     * the collapse listener then clears it.
     */
    public static boolean tvReloadPending = false;
    /**
     * Maps category id to title, filled by loadCategories in server order. Entries are only added
     * or overwritten, never removed.
     */
    public static LinkedHashMap<String, String> categoryNames = new LinkedHashMap<>();
    public static Context activeContext;
    /**
     * Hex colour used to tint the startup progress bar. It is parsed with Color.parseColor, so it
     * must stay in #RRGGBB or #AARRGGBB form.
     */
    public static String accentColor = "#2b90d9";
    public Toolbar toolbar;
    /**
     * Version reported by the init request when it is above 2.4. showUpdateDialog uses it to name
     * the downloaded apk file.
     */
    public static double remoteVersion;
    /**
     * Passed to MoviesFragment as "genero". showMoviesFragment, showTvFragment and openLista reset
     * it to empty.
     */
    public String movieGenre = "";
    /**
     * Category id passed to ChannelsFragment; empty means all channels. The back button treats
     * empty as the TV home screen.
     */
    public String tvGenre = "";
    /**
     * List last opened through openLista. The layout toggle reopens it, and some Listas results
     * set it back to null when they return to the built-in TV screen.
     */
    public Lista currentLista;
    public BottomBar bottomBar;
    /**
     * Set only by loadCategories. While false, the TV, movies and series show methods return at
     * once, the bottom bar stays invisible and drawer group indexes start at the list manager
     * instead of TV.
     */
    public boolean contentLoaded = false;
    public DrawerLayout drawerLayout;
    /**
     * Drawer groups in display order. The click handlers work by index, so insertion order
     * matters.
     */
    public List<MenuGroup> menuGroups;
    /**
     * Child rows keyed by group object. Only the theme group and, after loading, the TV group have
     * children.
     */
    public HashMap<MenuGroup, List<MenuOption>> menuChildren;
    public MenuExpandableAdapter navigationAdapter;
    public ExpandableListView navigationMenu;
    /**
     * Last ten characters of the ads application id from manifest metadata, sent as the "am"
     * header of the load request.
     */
    public String adAppId;
    /**
     * Kept in a final field so onPause removes the same instance that onResume added.
     */
    public final SessionManagerListener castListener = new CastListener();
    /**
     * Current cast session, refreshed when a session starts or resumes.
     */
    public CastSession castSession;
    public boolean castEnabled = false;

    /**
     * Static entry points that let code holding a MainActivity instance open the plan dialogs.
     */
    public static void showDiscountPlansFor(MainActivity activity) {
        activity.showDiscountPlans();
    }

    public static void showStandardPlansFor(MainActivity activity) {
        activity.showStandardPlans();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The toolbar's action bar takes the menu key before onKeyUp would see it
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP)
        {
            return onKeyUp(event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Maps remote-control keys to screens. Menu, context-menu and blue open Opciones with request
     * code 200, where result code 2 restarts the activity. Red, green and yellow open TV, movies
     * and series; they return true even when the show method does nothing because content is not
     * loaded.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_MENU ||  keyCode == KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU || keyCode == KeyEvent.KEYCODE_PROG_BLUE)
        {
            Intent intent = new Intent(MainActivity.this,Opciones.class);
            drawerLayout.closeDrawer(Gravity.START);
            startActivityForResult(intent,200);
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_PROG_RED)
        {
            showTvFragment();
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_PROG_GREEN)
        {
            showMoviesFragment();
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_PROG_YELLOW)
        {
            showSeriesFragment();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, a D-pad down press moves focus into the drawer list so
        // remote-control users can reach its items. The event still goes on to the default
        // handling.
        if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN&&drawerLayout.isDrawerOpen(Gravity.START))
        {
            navigationMenu.requestFocus();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back closes an open drawer first. On the TV screen with no category selected it needs two
     * presses within two seconds to exit. With a category or another content type selected it
     * returns to unfiltered TV when content is loaded, and otherwise does nothing.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if(tvGenre.equals("")&&AppState.contentType==ContentType.TV)
        {
            if(exitArmed)
            {
                super.onBackPressed();
            }
            else
            {
                exitArmed=true;
                Toast.makeText(this, "Presione atras otra vez para salir", Toast.LENGTH_SHORT).show();
                // The delayed task disarms the exit, so a press after 2000 ms arms it again
                // instead of leaving.
                new android.os.Handler().postDelayed(new Runnable() { public void run() { exitArmed=false; } }, 2000);
            }
        }
        else if(contentLoaded)
        {
            // Clearing the genre before showTvFragment makes the new fragment get an empty
            // "genero" and list every channel.
            tvGenre="";
            showTvFragment();
            if(toolbar!=null)
            {
                toolbar.setTitle("TV");
            }
        }
    }

    /**
     * True from the first back press on the TV home screen until the two-second timer resets it.
     */
    public boolean exitArmed=false;

    /**
     * Collapses every expanded group before pausing. Collapsing the first group fires the collapse
     * listener set in onCreate, which may switch to TV when content is loaded and another type is
     * showing. The null check covers onCreate having returned early before the drawer list was
     * found.
     */
    @Override
    public void onPause() {
        ExpandableListView temp = navigationMenu;
        if (temp != null) {
            int n = temp.getExpandableListAdapter().getGroupCount();
            for (int i = 0; i < n; i++) {
                if (navigationMenu.isGroupExpanded(i))
                    navigationMenu.collapseGroup(i);
            }
        }
        // Pairs with the add in onResume, so the cast listener gets callbacks only while the
        // activity is in front.
        if(castEnabled)castSessionManager.removeSessionManagerListener(castListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        if(castEnabled)
        {
            castSessionManager.getCurrentCastSession();
            castSessionManager.addSessionManagerListener(castListener);
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        isFinishing();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Drag listener for the drawer layout. Returning false tells the framework this view takes no
     * part in the drag.
     */
    public static boolean acceptDrag(View v,DragEvent event)
    {
        return false;
    }
    /**
     * Inflates the toolbar menu and adds the cast button when cast is enabled. In list mode the
     * layout item is relabelled to offer the table view; otherwise the values from the menu
     * resource stay.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        if(castEnabled)CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        if(AppState.layoutMode== LayoutMode.LISTA)
        {
            menu.findItem(R.id.action_vista).setIcon(R.drawable.view_table).setTitle("Ver en tabla");
        }

        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView)searchViewItem.getActionView();
        searchView.setQueryHint("Buscar");
        // Live search. Each text change filters the adapter for the current content type. Clearing
        // the text copies each adapter's full list back into its visible items and collapses the
        // search view. Submit returns false so SearchView keeps its default submit handling.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                if(newText.equals("")) {
                    if(AppState.contentType==ContentType.TV)
                    {
                        // TV items are restored only while a filter is active and a full list
                        // exists, so clearing an unused search leaves the list alone.
                        if(tvAdapter!=null&&tvAdapter.filtering&&tvAdapter.allItems.size()>0) {
                            tvAdapter.items.clear();
                            tvAdapter.items.addAll(tvAdapter.allItems);
                            tvAdapter.notifyDataSetChanged();
                            tvAdapter.filtering=false;
                        }
                    }
                    else if(AppState.contentType==ContentType.MOVIE)
                    {
                        // Movie and series lists are restored whenever their full list is
                        // non-empty; they have no filtering flag to check.
                        if(movieAdapter.fullList.size()>0) {
                            movieAdapter.items.clear();
                            movieAdapter.items.addAll(movieAdapter.fullList);
                            movieAdapter.notifyDataSetChanged();
                        }
                    }
                    else if(AppState.contentType==ContentType.SERIE)
                    {
                        if(serieAdapter.fullList.size()>0) {
                            serieAdapter.items.clear();
                            serieAdapter.items.addAll(serieAdapter.fullList);
                            serieAdapter.notifyDataSetChanged();
                        }
                    }
                    searchView.setIconified(true);
                }
                else
                {
                    if(AppState.contentType==ContentType.TV)
                    {
                        if(tvAdapter!=null) {
                            tvAdapter.filter(newText);
                        }
                    }
                    else if(AppState.contentType==ContentType.MOVIE)
                    {
                        movieAdapter.filter(newText);
                    }
                    else if(AppState.contentType==ContentType.SERIE)
                    {
                        serieAdapter.filter(newText);
                    }
                }
                // Returning true marks every text change as handled by this listener.
                return true;
            }


        };

        // The close listener returns false, so SearchView runs its normal close behaviour.
        searchView.setOnCloseListener(MainActivity::onSearchClosed);
        searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    /**
     * Toggles between grid and list layouts. The item's title and icon change to offer the
     * opposite mode on the next tap, and the mode is saved through AppState.setLayoutMode. The
     * current screen is then rebuilt so the new fragment reads the new mode. On TV this reopens
     * the current list if there is one, otherwise the TV screen when loaded, otherwise the home
     * fragment.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_vista)
        {
            if(AppState.layoutMode == LayoutMode.GRID)
            {
                item.setTitle("Ver en tabla").setIcon(R.drawable.view_table);
                AppState.setLayoutMode(LayoutMode.LISTA);
                if(AppState.contentType==ContentType.TV)
                {
                    if(currentLista!=null)openLista(currentLista);
                    else if(contentLoaded)showTvFragment();
                    else showEmptyFragment();
                }
                else if(AppState.contentType==ContentType.MOVIE)
                {
                    showMoviesFragment();
                }
                else
                {
                    showSeriesFragment();
                }
            }
            else
            {
                item.setTitle("Ver en lista").setIcon(R.drawable.view_list);
                AppState.setLayoutMode(LayoutMode.GRID);
                if(AppState.contentType==ContentType.TV)
                {
                    if(currentLista!=null)openLista(currentLista);
                    else if(contentLoaded)showTvFragment();
                    else showEmptyFragment();
                }
                else if(AppState.contentType==ContentType.MOVIE)
                {
                    showMoviesFragment();
                }
                else
                {
                    showSeriesFragment();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the activity in a fixed order: Play services check, preferences and theme, ad SDK,
     * layout and toolbar, cast, network check, preference migration, deep link, notification
     * extras, drawer and tabs, init request, and finally the first screen. Early returns after the
     * Play services or network checks leave the drawer, tabs and menus unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        GoogleApiAvailability playServicesUtil = GoogleApiAvailability.getInstance();
        // Without a successful Play services status at the requested minimum, a resolvable problem
        // shows the system's fix-it dialog with request code 9000, and any other problem finishes
        // the activity. In both cases only the play_services layout is shown and setup stops.
        int statusCode = playServicesUtil.isGooglePlayServicesAvailable(this, 12451000);
        boolean play = statusCode == ConnectionResult.SUCCESS;
        if(!play)
        {
            if (playServicesUtil.isUserResolvableError(statusCode)) {
                playServicesUtil.getErrorDialog(this, statusCode, 9000, null).show();
            }
            else {
                finish();
            }
            play=false;
        }
        else
        {

            play = true;
        }

        if(!play)
        {
            setContentView(R.layout.play_services);
            return;
        }

        String tema =getIntent().getStringExtra("tema");
        // Opens the private preferences file "pref" through AppState. TV is the starting content
        // type, and the stored "modo" picks list (the default) or grid.
        AppState.prefs= getApplicationContext().getSharedPreferences("pref",Context.MODE_PRIVATE);
        AppState.contentType=ContentType.TV;
        AppState.layoutMode=AppState.prefs.getString("modo","lista").equals("lista")?LayoutMode.LISTA:LayoutMode.GRID;
        if(tema==null)
        {
            // Older installs stored "tema" as an int, and getString on an int preference throws
            // ClassCastException. The value is therefore read, removed and rewritten as a string;
            // for example, int 3 becomes "3".
            if (AppState.prefs.getAll().get("tema") instanceof String) {
                tema = AppState.prefs.getString("tema","0");
            } else {
                tema = String.valueOf(AppState.prefs.getInt("tema", 0));
                AppState.prefs.edit().remove("tema").apply();
                AppState.prefs.edit().putString("tema", tema).apply();
            }

        }
        else
        {
            // A "tema" extra means the user picked a theme in the drawer, which restarts this
            // activity. The choice is saved and logged as an analytics select-content event.
            AppState.prefs.edit().putString("tema", tema).apply();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Cambio " + tema);
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Temas");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }

        AppState.applyTheme(tema,this);

        // Initialises the StartApp ad SDK and turns off its splash screen before the layout is
        // set.
        StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID",true);
        StartAppAd.disableSplash();

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar);
        // Tints the indeterminate progress bar with accentColor. The bar is hidden at the end of
        // onCreate.
        bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);

        // Cast is enabled and the session manager stored before the network check, so onResume and
        // onPause register the cast listener even if setup stops there.
        castEnabled=true;
        castSessionManager = CastContext.getSharedInstance(this).getSessionManager();

        activeContext=this;
        try {
            // Reads the ads application id from manifest metadata and keeps its last ten
            // characters. A missing value or missing package info gives an empty string; missing
            // metadata leaves adAppId as it was.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                adAppId = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
                if(adAppId==null)adAppId="";
                else adAppId=adAppId.substring(adAppId.length()-10);
            }
        }  catch (PackageManager.NameNotFoundException e){
            adAppId="";
        }




        // With no network, a dialog whose only button finishes the activity is shown, and setup
        // stops here.
        if(Network.isNetworkDown())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener c = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
            builder.setPositiveButton("Ok",c).setTitle("Es necesario tener conexión a internet");
            builder.create().show();

            return;
        }



        // One-time move of favourites and lists from preferences into ListaDatabase. The keys are
        // removed before copying, so this block does not run again. Each favourite is added with
        // "0" as its first argument. Each list entry is split on '|', so "a|b" calls add("a", "b",
        // false); empty entries are skipped.
        if(AppState.prefs.contains("favoritos")||AppState.prefs.contains("listas"))
        {
            ListaDatabase db = ListaDatabase.getInstance(this);

            Set<String> favs =AppState.prefs.getStringSet("favoritos",new HashSet<String>());
            Set<String> listas =AppState.prefs.getStringSet("listas",new HashSet<String>());

            AppState.prefs.edit().remove("favoritos").apply();
            AppState.prefs.edit().remove("listas").apply();

            for (String fav:favs)
            {
                db.add("0",fav);
            }
            for (String content:listas)
            {
                if(content.isEmpty())continue;
                String[] data = content.split("\\|");
                db.add(data[0],data[1],false);
            }
        }



        Uri data = getIntent().getData();
        if(data!=null)
        {
            String defaultUrl = AppState.prefs.getString("url","___ ");
            if(data.toString().equals(defaultUrl)||data.toString().toLowerCase().replace("http://","").equals(defaultUrl))
            {
                // These two flags later make onCreate call loadCategories and choose the TV
                // screen; showTvFragment itself returns at once here because contentLoaded is
                // still false.
                AppState.prefs.edit().putBoolean("ok",true).apply();
                AppState.prefs.edit().putBoolean("listaPrincipal",true).apply();
                showTvFragment();
            }
            else
            {
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();
                layoutParams.setMargins(10,20,10,10);
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                EditText title = new EditText(this);
                title.setHint("Título");
                title.setLayoutParams(layoutParams);
                linearLayout.addView(title);
                EditText editText = new EditText(this);
                editText.setHint("URL");
                editText.setLayoutParams(layoutParams);
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                editText.setText(data.toString());
                linearLayout.addView(editText);
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText("Guardar");
                checkBox.setChecked(true);
                linearLayout.addView(checkBox);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Ok builds a new Lista from the title and URL fields and opens it in
                // ListaFragment.
                DialogInterface.OnClickListener c = (dialog, which) -> openLista(new Lista("",title.getText().toString(),editText.getText().toString(),false));


                builder.setPositiveButton("Ok",c)
                        .setTitle("Ingresa los datos")
                        .setView(linearLayout).create().show();
            }
        }

        // Notification extras are checked in order, and the first key present wins. msg_1, msg_2
        // and msg_3 record a startup message type that later picks the first screen. msg_4 shows a
        // server-defined dialog. Any of the four logs a received-notification analytics event;
        // other extras, such as the theme restart, log nothing.
        Bundle msgBundle = getIntent().getExtras();

        if(msgBundle!=null)
        {
            boolean hasMessage = true;

            if(msgBundle.containsKey("msg_1"))
            {
                startupMessageType =1;
            }
            else if(msgBundle.containsKey("msg_2"))
            {
                startupMessageType =2;
            }
            else if(msgBundle.containsKey("msg_3"))
            {
                startupMessageType =3;
            }
            else if(msgBundle.containsKey("msg_4"))
            {
                // The msg_4 dialog appears only when the default list is accepted or the extras
                // carry "notok". The title falls back to a fixed heading and the message to empty
                // text.
                if(AppState.prefs.getBoolean("ok",false)||msgBundle.containsKey("notok"))
                {

                    String message="";
                    String title="ATENCIÓN";
                    if(msgBundle.containsKey("title"))title=msgBundle.getString("title");
                    if(msgBundle.containsKey("msg"))message=msgBundle.getString("msg");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    DialogInterface.OnClickListener c = (dialog, which) -> {
                        dialog.dismiss();
                    };

                    builder.setPositiveButton("Ok",c).setMessage(message).setTitle(title);
                    AlertDialog print = builder.create();

                    // setButton on the created dialog replaces the default Ok with the "btn"
                    // label, and it must come before show. If "url" is present, the button opens
                    // it in a viewer activity.
                    if(msgBundle.containsKey("btn"))
                    {
                        print.setButton(DialogInterface.BUTTON_POSITIVE, msgBundle.getString("btn"), (dialog, which) -> {
                            if(msgBundle.containsKey("url"))
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(msgBundle.getString("url")));
                                startActivity(intent);
                            }
                            print.dismiss();

                        });
                    }


                    // "btn2" adds a negative button the same way, opening "url2" when present.
                    if(msgBundle.containsKey("btn2"))
                    {
                        print.setButton(DialogInterface.BUTTON_NEGATIVE, msgBundle.getString("btn2"), (dialog, which) -> {
                            if(msgBundle.containsKey("url2"))
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(msgBundle.getString("url2")));
                                startActivity(intent);
                            }
                            print.dismiss();

                        });
                    }
                    print.show();
                }
            }
            else
            {
                hasMessage = false;
            }

            if(hasMessage)
            {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Recibida");
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Notificaciones");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        }

        // DrawerToggle ties the drawer to the toolbar's navigation icon, and syncState sets the
        // icon to the drawer's current state.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        DrawerToggle drawerToggle = new DrawerToggle(this, this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerLayout.setOnDragListener(MainActivity::acceptDrag);

        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        // Each tab switch expands the app bar so the toolbar is visible. The first tab reopens the
        // first list marked active in ListaDatabase and falls back to TV. The other two show
        // movies or series, which do nothing until content is loaded.
        bottomBar.setOnTabSelectListener(tabId -> {
            ((AppBarLayout) findViewById(R.id.appBar)).setExpanded(true,true);
            if (tabId == R.id.tab1) {
                ArrayList<Lista> listas = ListaDatabase.getInstance(this).getAll();
                for (Lista lista : listas) {
                    if (lista.active) {
                        openLista(lista);
                        return;
                    }
                }

                showTvFragment();
            } else if (tabId == R.id.tab2) {
                showMoviesFragment();
            } else if (tabId == R.id.tab3) {
                showSeriesFragment();
            }
        });
        final View castMiniController = findViewById(R.id.castMiniController);
        // Runs on every layout pass. While the cast mini controller is visible the bottom bar is
        // removed. Otherwise it is shown when content is loaded, and before that it stays
        // INVISIBLE so it keeps its space.
        castMiniController.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if(castMiniController.getVisibility()==View.VISIBLE)bottomBar.setVisibility(View.GONE);
            else
            {
                if(contentLoaded)bottomBar.setVisibility(View.VISIBLE);
                else bottomBar.setVisibility(View.INVISIBLE);
            }
        });



        // The adapter gets the same list and map objects that are filled below and by
        // loadCategories, so their changes appear after notifyDataSetChanged.
        menuGroups = new ArrayList<>();
        menuChildren = new HashMap<>();
        navigationMenu = (ExpandableListView) findViewById(R.id.navigationmenu);
        navigationAdapter = new MenuExpandableAdapter(this, menuGroups, menuChildren,navigationMenu);
        navigationMenu.setAdapter(navigationAdapter);
        // Collapsing the first group while loaded returns to TV when a reload is pending or
        // another type is showing, then clears the pending flag.
        navigationMenu.setOnGroupCollapseListener(groupPosition -> {
            if (contentLoaded) {
                if (groupPosition == 0 && (tvReloadPending || AppState.contentType!=ContentType.TV)) {
                    showTvFragment();
                    tvReloadPending = false;
                }
            }
        });
        // Group clicks return false, so the list still expands or collapses the group. When
        // loaded, groups 1 and 2 show movies and series, and the fixed groups shift by three. With
        // moreOptions 0 the list manager is group 0, settings 2, privacy 3, plans 4 and the social
        // page 5; with 3 they are 3, 5, 6, 7 and 8. The theme group (1 or 4) has no case here
        // because its child rows handle the clicks.
        navigationMenu.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            int moreOptions = 0;
            if (contentLoaded) {
                if (groupPosition == 1) {
                    showMoviesFragment();
                } else if (groupPosition == 2) {
                    showSeriesFragment();
                }
                moreOptions = 3;
            }


            /**
             * Listas m3u
             */
            if (groupPosition == moreOptions) {
                drawerLayout.closeDrawer(Gravity.START);
                Intent intent = new Intent(MainActivity.this, ListasActivity.class);
                // ListasActivity answers through onActivityResult with request code 100.
                startActivityForResult(intent, 100);
            }

            /**
             * CONFIGURACION
             */
            else if (groupPosition == moreOptions + 2) {
                drawerLayout.closeDrawer(Gravity.START);
                Intent intent = new Intent(MainActivity.this, Opciones.class);
                // Opciones answers with request code 200, where result code 2 restarts the
                // activity.
                startActivityForResult(intent, 200);

            }
            /**
             * Privacidad
             */
            else if (groupPosition == moreOptions + 3) {
                drawerLayout.closeDrawer(Gravity.START);
                // A long toast stays up while the privacy text is fetched and is cancelled when
                // the response arrives. The body is rendered as HTML in a dialog closed by
                // DismissListener.
                final Toast toast = Toast.makeText(MainActivity.this, "Espere...", Toast.LENGTH_LONG);
                toast.show();

                new Network.HttpTask("http://app.mediaapp.example/privacy.php?app", new Network.HttpTask.HttpCallback() {
                    @Override
                    public void onResponse(int statusCode, String data) {
                        toast.cancel();
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                        DialogInterface.OnClickListener c = new DismissListener(MainActivity.this);
                        String title = getString(R.string.privacy_police);
                        Spanned text = Html.fromHtml(data);
                        builder.setPositiveButton("Entiendo", c).setTitle(title).setMessage(text);
                        builder.create().show();
                    }
                },"",0).execute();
            }
            /**
             * Pro
             */
            else if (groupPosition == moreOptions + 4) {
                drawerLayout.closeDrawer(Gravity.START);
                // Offers two plan types; DrawerMenuListener handles the choice.
                final CharSequence[] options = {"Sin anuncios\n", "Sin anuncios + HD"};

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                builder.setIcon(R.drawable.logo).setTitle("Seleccione el tipo\n")
                        .setSingleChoiceItems(options, -1, new DrawerMenuListener(MainActivity.this)).show();
            }
            /**
             * FACEBOOK
             */
            else if (groupPosition == moreOptions + 5) {
            drawerLayout.closeDrawer(Gravity.START);


                // When the app package is found, its page opens through the app's own URI scheme.
                // If the lookup throws, the web page opens in a browser instead. Either way a
                // button analytics event is logged.
                try {
                    PackageManager packageManager = getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
                    // fetch the app's versionCode;
                    int code = packageInfo.versionCode;
                    if (code >= 3002850) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("fb://page/1000000000000000"));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("fb://page/1000000000000000"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.facebook.com/pg/Media-App-1000000000000000"));
                    startActivity(intent);
                }

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Facebook");
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Botones");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }

            return false;
        });
        // A long press on a child row toggles the checkbox in that row view and consumes the
        // event. Long presses on groups fall through to normal handling.
        navigationMenu.setOnItemLongClickListener((parent, view, position, id) -> {
            long positionType = ExpandableListView.getPackedPositionType(id);
            if (positionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                checkBox.setChecked(!checkBox.isChecked());

                return true;
            }
            return false;
        });
        navigationMenu.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            MenuOption child = menuChildren.get(menuGroups.get(groupPosition)).get(childPosition);
            if ((groupPosition== 0&&contentLoaded)) {
                if (childPosition== 0) {
                    for (MenuOption option :menuChildren.get(menuGroups.get(0))) {
                        option.checked = option.checkable;
                    }
                    AppState.prefs.edit().putString("categorias", "").apply();
                    navigationAdapter.notifyDataSetChanged();
                    tvGenre = "";
                    showTvFragment();
                } else {
                    tvGenre = child.value;
                    showTvFragment();
                    if (getSupportActionBar()!= null) {
                        getSupportActionBar().setTitle(child.label.equals("Todos")?"TV":("TV "+child.label));
                    }
                }
            } else if ((groupPosition== 4&&contentLoaded)||(groupPosition== 1&&!contentLoaded)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("tema", String.valueOf(childPosition));
                startActivity(intent);
                finish();
            }

            drawerLayout.closeDrawer(Gravity.START);
            return false;
        });

        // Builds the fixed groups in drawer order; loadCategories later inserts three groups ahead
        // of them. Only the theme group gets children, and their positions 0 to 11 become the
        // theme value.
        menuGroups.clear();
        menuChildren.clear();
        navigationAdapter.notifyDataSetChanged();

        MenuGroup m = new MenuGroup("Listas M3U");
        m.iconRes = R.drawable.ic_playlist_play_black_24dp;
        menuGroups.add(m);
        MenuGroup t = new MenuGroup("Temas");
        t.iconRes = R.drawable.ic_palette_black_24dp;
        menuGroups.add(t);

        List<MenuOption> options = new ArrayList<>();
        options.add(new MenuOption("","Principal"));
        options.add(new MenuOption("","Verde"));
        options.add(new MenuOption("","Naranja"));
        options.add(new MenuOption("","Azul"));
        options.add(new MenuOption("","Turquesa"));
        options.add(new MenuOption("","Rosa"));
        options.add(new MenuOption("","Teal"));
        options.add(new MenuOption("","Cafe"));
        options.add(new MenuOption("","Morado"));
        options.add(new MenuOption("","Amarillo"));
        options.add(new MenuOption("","Rojo"));
        options.add(new MenuOption("","Negro"));

        menuChildren.put(t, options);

        MenuGroup s = new MenuGroup("Configuración");
        s.iconRes = R.drawable.ic_tune_black_24dp;
        menuGroups.add(s);

        MenuGroup pv = new MenuGroup("Privacidad");
        pv.iconRes = R.drawable.phonelink_lock_black_24dp;
        menuGroups.add(pv);
        MenuGroup pro = new MenuGroup("Pro (Sin anuncios)");
        pro.iconRes = R.drawable.check_decagram;
        menuGroups.add(pro);
        MenuGroup f = new MenuGroup("Facebook");
        f.iconRes = R.drawable.facebook_box;
        menuGroups.add(f);

        // Asks the server for the default list URLs, the latest version and pending messages
        Map<String,String> headers = new HashMap<>();
        // Headers name the package and client version 2.4, the same number the response version
        // and message ranges are compared with.
        headers.put("app",getApplicationContext().getPackageName());
        headers.put("v","2.4");
        // The response stores every address under "urls", and the first address, or a placeholder
        // when the array is empty, as the default "url". A version above 2.4 forces the update
        // dialog and skips messages. Otherwise each message with an id above the stored
        // "mensaje_id" advances that id, so it is never shown twice. It is displayed only when 2.4
        // lies within its min and max, which count as 0 when missing. For example, stored 5 with
        // ids 4, 6 and 7 skips 4 and records 6 then 7. Any error, including a missing urls array,
        // is swallowed.
        Network.HttpTask init = new Network.HttpTask("init/",new Network.HttpTask.HttpCallback() {
            @Override
            public void onResponse(int statusCode, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray urls = jsonObject.optJSONArray("urls");
                    Set<String> urlsSet = new HashSet<String>();
                    for (int i = 0; i < urls.length(); i++) {
                        urlsSet.add(urls.optString(i));
                    }

                    AppState.prefs.edit().putStringSet("urls", urlsSet).apply();

                    String defaultUrl = urls.optString(0,"___ ");
                    AppState.prefs.edit().putString("url", defaultUrl).apply();

                    double version = Double.parseDouble(jsonObject.getString("version"));

                    if(version>2.4)
                    {
                        remoteVersion = version;
                        showUpdateDialog();
                    }
                    else
                    {
                        JSONArray mensajes = jsonObject.optJSONArray("mensajes");
                        if(mensajes!=null){
                            for (int i = 0; i < mensajes.length(); i++) {
                                JSONObject msg = mensajes.getJSONObject(i);
                                if(AppState.prefs.getInt("mensaje_id",0)<msg.getInt("id")) {
                                    AppState.prefs.edit().putInt("mensaje_id", msg.getInt("id")).apply();
                                    if(msg.optDouble("min",0)<=2.4&&msg.optDouble("max",0)>=2.4)
                                    {
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                                        builder1.setTitle(msg.getString("titulo"));
                                        builder1.setMessage(msg.getString("msg"));
                                        final AlertDialog dialog = builder1.create();
                                        if(!msg.optString("btn","").isEmpty())
                                        {
                                            // A non-empty "btn" gives the dialog a positive button
                                            // whose clicks go to OpenUrlListener with the message
                                            // object.
                                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, msg.getString("btn"), new OpenUrlListener(MainActivity.this,msg,dialog));
                                        }
                                        dialog.show();

                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        },"",0);

        init.headers=headers;
        init.execute();


        // Once the default list is accepted ("ok"), categories load at startup and the add button
        // is hidden. Otherwise the button opens ListasActivity in add mode with request code 100.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            if (AppState.prefs.getBoolean("ok", false)) {
                loadCategories();
                fab.hide();
            } else {
                fab.setOnClickListener(view -> {
                    Intent intent = new Intent(MainActivity.this, ListasActivity.class);
                    intent.putExtra("agregar", true);
                    startActivityForResult(intent, 100);
                });
            }
        }


        // Picks the first screen. An active list in the database wins. Next, when the default list
        // is accepted, the startup message type picks movies (2), series (3) or TV (0 or 1). Next,
        // existing lists send the user to ListasActivity to choose one. Otherwise the empty home
        // fragment shows.
        boolean main = false;

        ArrayList<Lista> listas = ListaDatabase.getInstance(this).getAll();
        for (Lista lista : listas) {
            if (lista.active) {
                main = true;
                currentLista = lista;
                break;
            }
        }

        if (main) {

            openLista(currentLista);
        } else {
            if (AppState.prefs.getBoolean("listaPrincipal", false)) {
                if(startupMessageType >1)
                {
                    if(startupMessageType ==2)
                    {
                        showMoviesFragment();
                    }
                    else if(startupMessageType ==3)
                    {
                        showSeriesFragment();
                    }
                }
                else
                {
                    showTvFragment();
                }
            }
            else if(listas.size()>0)
            {
                Intent intent = new Intent(MainActivity.this, ListasActivity.class);
                intent.putExtra("noPredeterminada",true);
                startActivityForResult(intent,100);
            }
            else
            {
                showEmptyFragment();
            }
        }


        AppState.prefs.getBoolean("ok", false);

        bar.setVisibility(View.GONE);

        // Subscribes to or leaves the "general" messaging topic on every start, following the
        // "notificaciones_general" preference, which defaults to off.
        if(AppState.prefs.getBoolean("notificaciones_general",false))
        {
            FirebaseMessaging.getInstance().subscribeToTopic("general");
        }
        else
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("general");
        }
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
    }

    /**
     * Set from notification extras in onCreate and never reset. Because it is static, a value from
     * one launch stays in the process for later launches whose extras match no message key.
     */
    public static int startupMessageType =0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public static boolean onSearchClosed()
    {
        return false;
    }

    /**
     * Session start and resume store the current session and invalidate the options menu, so
     * onCreateOptionsMenu rebuilds the cast button. A failed start only refreshes the menu; the
     * other callbacks do nothing.
     */
    public class CastListener implements SessionManagerListener
    {
        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();
            castSession = castSessionManager.getCurrentCastSession();
        }

        @Override
        public void onSessionStarting(Session session) {

        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionEnding(Session session) {

        }

        @Override
        public void onSessionEnded(Session session, int error) {

        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {

        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            invalidateOptionsMenu();
            castSession = castSessionManager.getCurrentCastSession();

        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {

        }

        @Override
        public void onSessionSuspended(Session session, int error) {

        }
    }

    /**
     * Handles results from ListasActivity (request code 100) and Opciones (request code 200). A
     * list result titled "0" returns to unfiltered TV and forgets the current list. Otherwise an
     * empty poster becomes "Sin nombre", which openLista uses as the toolbar title.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode != RESULT_CANCELED) {
                Lista lista = (Lista) data.getParcelableExtra("lista");
                if(lista.title.equals("0"))
                {
                    tvGenre = "";
                    showTvFragment();
                    currentLista = null;
                    return;
                }

                String defaultUrl = AppState.prefs.getString("url","");
                if(lista.poster.isEmpty())lista.poster="Sin nombre";
                if(AppState.prefs.contains("urls"))
                {
                    Set<String> urlsSet= AppState.prefs.getStringSet("urls",new HashSet<String>());
                    boolean isDefaultUrl = false;
                    for (String url:urlsSet)
                    {
                        if (lista.id.toLowerCase().equals(url.toLowerCase())||lista.id.toLowerCase().replace("http://","").equals(url.toLowerCase()))
                        {
                            isDefaultUrl = true;
                            break;
                        }
                    }
                    if (isDefaultUrl)
                    {
                        AppState.prefs.edit().putBoolean("ok", true).apply();
                        AppState.prefs.edit().putBoolean("listaPrincipal", true).apply();
                        loadCategories();
                        tvGenre = "";
                        showTvFragment();
                        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
                        fab.hide();
                        return;
                    }
                }
                // Reached when the address set is absent or had no match. It checks the single
                // stored default the same two ways, except that the direct comparison is
                // case-sensitive.
                if (lista.id.equals(defaultUrl)||lista.id.toLowerCase().replace("http://","").equals(defaultUrl)) {
                    AppState.prefs.edit().putBoolean("ok", true).apply();
                    AppState.prefs.edit().putBoolean("listaPrincipal", true).apply();
                    loadCategories();
                    tvGenre = "";
                    showTvFragment();
                    FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
                    fab.hide();
                }

                else if (lista.id.equals("http://mediaapp.example")&&contentLoaded) {
                    tvGenre="";
                    showTvFragment();
                    currentLista = null;
                }
                else
                {
                    openLista(lista);
                }
            }
        }
        else if (requestCode == 200)
        {

            // Result code 2 from Opciones starts a fresh MainActivity without a theme extra and
            // finishes this one, so the whole of onCreate runs again with the stored theme.
            if(resultCode == 2)
            {
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        }
    }

    /**
     * Replaces the content frame with MoviesFragment using fade animations, passing an empty
     * "genero". It sets movies as the content type, titles the toolbar and closes the drawer. Both
     * genre fields are cleared, and nothing happens before loadCategories has set contentLoaded.
     */
    public void showMoviesFragment()
    {
        if(!contentLoaded)return;
        movieGenre = "";
        tvGenre = "";
        AppState.contentType=ContentType.MOVIE;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

        Fragment fragment = new MoviesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("genero", movieGenre);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment);

        fragmentTransaction.commit();
        if(getSupportActionBar()!=null)getSupportActionBar().setTitle("Peliculas");

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Same pattern with SeriesFragment and no arguments. The genre fields are left as they were.
     */
    public void showSeriesFragment()
    {
        if(!contentLoaded)return;
        AppState.contentType=ContentType.SERIE;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();


        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);


        fragmentTransaction.replace(R.id.content_frame, new SeriesFragment());

        fragmentTransaction.commit();
        if(getSupportActionBar()!=null)getSupportActionBar().setTitle("Series");

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Shows HomeFragment with no animation and no contentLoaded check. It is used when neither
     * loaded content nor a saved list is available.
     */
    public void showEmptyFragment()
    {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.content_frame, new HomeFragment());

        fragmentTransaction.commit();
    }

    /**
     * Shows ChannelsFragment filtered by tvGenre; an empty genre lists all channels. It clears
     * movieGenre and leaves currentLista as it is.
     */
    public void showTvFragment()
    {
        if(!contentLoaded)return;
        movieGenre = "";
        AppState.contentType=ContentType.TV;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

        Fragment fragment = new ChannelsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("genero", tvGenre);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment);

        fragmentTransaction.commit();
        if(getSupportActionBar()!=null)getSupportActionBar().setTitle("TV");

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Non-cancelable update prompt. "Después" cancels and finishes the activity, so this version
     * cannot be used past the prompt.
     */
    public final void showUpdateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false).setMessage("Necesita actualizar la aplicación para seguir usándola").setCancelable(false);

        DialogInterface.OnClickListener c = (dialog, which) -> {
            // For remoteVersion 2.5 this looks for "tmp2.5.apk" directly in the files directory.
            // If found, it starts a package-installer view in a new task and finishes.
            File tmp = new File(getFilesDir() + "/tmp" + remoteVersion + ".apk");
            if(tmp.exists())
            {
                Intent promptInstall= new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(tmp), "application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(promptInstall);
                finish();
            }
            else
            {
                try
                {
                    // Before downloading, deletes files ending in .apk inside the "tmp" subfolder
                    // of the files directory; any error there is ignored.
                    File folder = new File(getFilesDir() + "/tmp");
                    if(folder.exists()&&folder.length()>0)
                    {
                        for (File temp:folder.listFiles())
                        {
                            if(temp.getName().endsWith(".apk"))temp.delete();
                        }
                    }
                }
                catch (Exception ignored)
                {

                }

                // Cancelling the progress dialog finishes the activity. ApkDownloadTask downloads
                // the apk from Network.siteUrl under the versioned name, and ApkInstallListener
                // handles completion with the dialog.
                ProgressDialog progressDialog = ProgressDialog.show(MainActivity.this, "Espere un momento", "Descargando...", true);

                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(dialog1 -> finish());

                Network.ApkDownloadTask apkDownloadTask = new Network.ApkDownloadTask(Network.siteUrl+"app__.apk","tmp"+remoteVersion+".apk",new ApkInstallListener(this,progressDialog));

                apkDownloadTask.execute();
            }
        };

        DialogInterface.OnClickListener c2 = (dialog, which) -> {
            dialog.cancel();
            finish();
        };


        builder.setPositiveButton("Ok",c).setNegativeButton("Después",c2);
        builder.create().show();
    }

    /**
     * Opens a saved list in ListaFragment. Unlike the other show methods it has no contentLoaded
     * check, so user lists open before categories load. It sets TV as the content type, stores the
     * list as currentLista and titles the toolbar with its poster field.
     */
    public void openLista(Lista data) {
        movieGenre = "";
        AppState.contentType=ContentType.TV;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

        Fragment fragment = new ListaFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("lista", data);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment);

        fragmentTransaction.commit();

        this.currentLista = data;
        if(getSupportActionBar()!=null)getSupportActionBar().setTitle(data.poster);

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Sets contentLoaded at once, before any response, so the show methods and drawer indexing
     * switch to the loaded layout immediately. It then requests "load/" plus the stored
     * "user_code" with package, version and ads-id headers.
     */
    public void loadCategories() {
        contentLoaded = true;
        String userCode = AppState.prefs.getString("user_code","");

        Network.HttpTask.HttpCallback httpCallback = new Network.HttpTask.HttpCallback() {
            @Override
            public void onResponse(int statusCode, String data) {
                // A status code of 0 creates an interstitial for the interstitial_down unit and
                // starts loading it.
                if(statusCode==0)
                {
                    InterstitialAd ad = new InterstitialAd(MainActivity.this);
                    ad.setAdUnitId(MainActivity.this.getString(R.string.interstitial_down));
                    ad.loadAd(new AdRequest.Builder().build());
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // A repeated load replaces the three groups that an earlier one added
                    if (menuGroups.get(0).iconRes == R.drawable.ic_live_tv_black_24dp) {
                        // The first group's TV icon marks an earlier load. Its children are
                        // removed, then positions 0 to 2 are cleared, so the fixed groups again
                        // start at index 0 before the new three are inserted.
                        menuChildren.remove(menuGroups.get(0));
                        menuGroups.subList(0, 3).clear();
                    }
                    // Group titles come from "c1", "c2" and "c3"; optString gives an empty title
                    // when a key is missing.
                    MenuGroup tv = new MenuGroup(jsonObject.optString("c1"));
                    tv.iconRes = R.drawable.ic_live_tv_black_24dp;
                    menuGroups.add(0, tv);

                    MenuGroup moviesGroup = new MenuGroup(jsonObject.optString("c2"));
                    moviesGroup.iconRes = R.drawable.ic_movie_black_24dp;
                    menuGroups.add(1, moviesGroup);

                    MenuGroup seriesGroup = new MenuGroup(jsonObject.optString("c3"));
                    seriesGroup.iconRes = R.drawable.ic_local_movies_black_24dp;
                    menuGroups.add(2, seriesGroup);

                    AppState.prefs.edit().putString("imdb", jsonObject.optString("imdb")).apply();
                    List<MenuOption> options = new ArrayList<>();
                    options.add(new MenuOption("","Todos"));
                    // The stored filter is category ids joined by '-'; for example, "3-7" selects
                    // ids 3 and 7. Splitting "" yields one empty element, so an empty filter is
                    // tested separately and selects everything.
                    String selectedCats = AppState.prefs.getString("categorias","");
                    List<String> selected = Arrays.asList(selectedCats.split("\\-"));

                    Network.query = jsonObject.optString("guid","");
                    String code = jsonObject.optString("codigo","");
                    // Codes "1" and "2" turn ads off: the "ad" preference becomes false and
                    // StartApp return ads are disabled. Any other code, including a missing one,
                    // turns them on.
                    boolean showAnuncio = true;
                    if(code.equals("1") || code.equals("2"))showAnuncio = false;
                    if(showAnuncio)
                    {
                        AppState.prefs.edit().putBoolean("ad",true).apply();
                        StartAppSDK.enableReturnAds(true);
                    }
                    else
                    {
                        AppState.prefs.edit().putBoolean("ad",false).apply();
                        StartAppSDK.enableReturnAds(false);
                    }

                    // A positive "adt1" is stored as "adt"; zero or missing keeps the previous
                    // value.
                    int adt =jsonObject.optInt("adt1",0);

                    if(adt>0)
                    {
                        AppState.prefs.edit().putInt("adt", adt).apply();
                    }

                    // Each category is a two-element array of id and title, and each becomes a
                    // checkable option. It is checked when no filter is stored or its id is in the
                    // filter. A missing or malformed array ends in the empty catch after the
                    // groups were inserted, but before the TV children are set and the adapter is
                    // refreshed.
                    JSONArray jsonArray = jsonObject.getJSONArray("categorias");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray value = jsonArray.getJSONArray(i);
                        String gId = value.getString(0);
                        String gTitle = value.getString(1);
                        options.add(new MenuOption(gId, gTitle, true, selectedCats.isEmpty() || selected.contains(gId)));
                        categoryNames.put(gId, gTitle);
                    }

                    menuChildren.put(tv, options);
                    navigationAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }

            }
        };
        Map<String,String> headers = new HashMap<>();
        headers.put("app",getApplicationContext().getPackageName());
        headers.put("v","2.4");
        headers.put("am",adAppId);
        Network.HttpTask load = new Network.HttpTask("load/"+userCode,httpCallback);
        load.headers=headers;
        load.execute();
    }
    /**
     * Standard plans. Option index maps to 1, 3, 6 and 12 months; the fifth, lifetime choice
     * matches no case and sends 0. EliminarPublicidad receives "periodo" and "tipo" 1, then the
     * dialog and drawer close.
     */
    public final void showStandardPlans()
    {
        final CharSequence[] options = {"1 Mes ($4.99 USD)\n", "3 Meses ($11.99 USD)\n", "6 Meses ($21.99 USD)\n", "1 Año ($39.99 USD)\n","De por vida ($79.99 USD)"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.logo).setTitle("Seleccione el periodo\n");
        DialogInterface.OnClickListener c = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Selected option to subscription period in months
                int value = 0;
                switch (which)
                {
                    case 0:value=1;break;
                    case 1:value=3;break;
                    case 2:value=6;break;
                    case 3:value=12;break;
                }
                Intent intent = new Intent(MainActivity.this, EliminarPublicidad.class);
                intent.putExtra("periodo",value);
                intent.putExtra("tipo",1);
                startActivity(intent);
                dialog.dismiss();
                drawerLayout.closeDrawer(Gravity.START);
            }
        };
        builder.setSingleChoiceItems(options, -1, c).show();
    }
    /**
     * Same flow with the discounted price list, sending "tipo" 2.
     */
    public final void showDiscountPlans()
    {
        final CharSequence[] options = {"1 Mes ($1.99 USD)\n", "3 Meses ($4.99 USD)\n", "6 Meses ($7.99 USD)\n", "1 Año ($11.99 USD)\n","De por vida ($14.99 USD)"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.logo).setTitle("Seleccione el periodo\n");
        DialogInterface.OnClickListener c = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Selected option to subscription period in months
                int value = 0;
                switch (which)
                {
                    case 0:value=1;break;
                    case 1:value=3;break;
                    case 2:value=6;break;
                    case 3:value=12;break;
                }
                Intent intent = new Intent(MainActivity.this, EliminarPublicidad.class);
                intent.putExtra("periodo",value);
                intent.putExtra("tipo",2);
                startActivity(intent);
                dialog.dismiss();
                drawerLayout.closeDrawer(Gravity.START);
            }
        };
        builder.setSingleChoiceItems(options, -1, c).show();
    }
}
