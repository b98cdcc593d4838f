/*
 * Plays a live channel, movie or series full screen with ExoPlayer and overlays an info panel, a
 * channel list and a programme guide. onCreate reads the intent extras that launch packs and
 * builds requestHeaders from the token rule, a random User-Agent and the raw header lines. It then
 * calls initPlayer, which picks HLS or progressive playback from the URL's extension. The data
 * sources read tokenAppended and requestHeaders, so both must be set before initPlayer runs.
 * Overlays hide themselves through two Handlers, and the lifecycle methods release and rebuild the
 * player, split by SDK level.
 */
package live.playerlatino;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import app.movies.Network;
import app.movies.PlayerAdListener;
import app.movies.StreamAdapter;
import app.player.adapter.EpgAdapter;
import app.movies.model.EpgItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayerActivity extends AppCompatActivity {
    public static boolean landscapeLock;
    /**
     * Read once in onCreate from the "pref" preferences key "ad", defaulting to true; when false
     * no interstitial is created.
     */
    public boolean adsEnabled;
    public RelativeLayout loadingLayout;
    public RelativeLayout infoLayout;
    public RelativeLayout channelsLayout;
    public RelativeLayout epgLayout;
    public TextView channelNameView;
    public TextView shareView;
    public TextView programView;
    public TextView synopsisView;
    public ImageView logoView;
    public ImageView aspectRatioButton;
    public ImageView epgButton;
    public ImageView channelsButton;
    public ImageView playPauseButton;
    public ProgressBar progressBar;
    /**
     * Created on the first showInfoPanel call and reused, so removeCallbacks can cancel the exact
     * hide that is still pending.
     */
    public Runnable hideInfoTask;
    public Runnable hideEpgTask;
    public RecyclerView.Adapter channelAdapter;
    public RecyclerView channelList;
    public InterstitialAd interstitialAd;
    public PlayerView playerView;
    public SimpleExoPlayer player;
    public HlsMediaSource mediaSource;
    public String channelId;
    public String streamUrl;
    public String channelName;
    public String imageUrl;
    public String rawHeaders;
    /**
     * 1 is live TV, 2 a movie and 3 a series, as onResume's analytics names show; defaults to 1
     * when the extra is missing.
     */
    public int contentType;
    /**
     * 1 means playing and 2 paused; it starts at 0, so the first play/pause key takes the else
     * branch and plays.
     */
    public int playState;
    /**
     * Row that the channel list scrolls to when toggleChannels first builds it; defaults to 0.
     */
    public int startPosition;
    /**
     * Holds the last EPG body that arrived with status 200; while empty, toggleEpg fetches the
     * guide again.
     */
    public String epgJson = "";
    /**
     * Set in onCreate when the URL points at Network.domain; both data source factories then send
     * Network.query as a Token header.
     */
    public boolean tokenAppended = false;
    /**
     * Counts HLS retries after source errors; only onPlayerError reads and increments it.
     */
    public int retryCount = 0;
    /**
     * When positive, onTracksChanged seeks the current window to this position in milliseconds.
     */
    public long resumePosition = 0L;
    /**
     * Each data source reads this map when it is created, so a change here affects the next
     * connection, not an open one.
     */
    public HashMap<String, String> requestHeaders = new HashMap<>();
    public Handler infoPanelHandler;
    public Handler epgHandler;

    public PlayerActivity() {
        new Handler();
        new Handler();
        // Both Handlers bind to the looper of the thread that builds the activity, and their
        // Runnables run there.
        infoPanelHandler = new Handler();
        epgHandler = new Handler();
        Runnable fadeTask = () -> getWindow().getDecorView().setSystemUiVisibility(5895);
    }

    /**
     * Static entry point that switches the given activity to progressive playback on its existing
     * player.
     */
    public static void startProgressive(PlayerActivity playerActivity) {
        playerActivity.playProgressive();
    }

    /**
     * Shows the panel and controller, then arms a 5000 ms hide. On the first call only, the task
     * is created and the controller just shown is hidden again.
     */
    public final void showInfoPanel() {
        infoLayout.setVisibility(View.VISIBLE);
        playerView.showController();
        if (hideInfoTask == null) {
            hideInfoTask = () -> infoLayout.setVisibility(View.GONE);
            playerView.hideController();
        }
        // Removing before posting keeps at most one hide pending, so each call restarts the full
        // five second countdown.
        infoPanelHandler.removeCallbacks(this.hideInfoTask);
        infoPanelHandler.postDelayed(this.hideInfoTask, 5000);
    }


    @Override
    public void onBackPressed() {
        // Back closes the channel list and guide first. Only when neither is VISIBLE does the
        // activity handle back the usual way and finish.
        if (channelsLayout.getVisibility() != View.VISIBLE && epgLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
            return;
        }
        channelsLayout.setVisibility(View.INVISIBLE);
        epgLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player2);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        infoLayout = (RelativeLayout) findViewById(R.id.rl_info);
        channelNameView = (TextView) findViewById(R.id.canal_nombre);
        shareView = (TextView) findViewById(R.id.compartir);
        programView = (TextView) findViewById(R.id.canal_programa);
        synopsisView = (TextView) findViewById(R.id.canal_sinopsis);
        TextView fb = (TextView) findViewById(R.id.fb);
        logoView = (ImageView) findViewById(R.id.canal_logo);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        aspectRatioButton = (ImageView) findViewById(R.id.aspectRatio);
        epgButton = (ImageView) findViewById(R.id.btnEPG);
        channelsButton = (ImageView) findViewById(R.id.btnCanales);
        playPauseButton = (ImageView) findViewById(R.id.btnPlayPause);
        channelsLayout = (RelativeLayout) findViewById(R.id.rlCanales);
        epgLayout = (RelativeLayout) findViewById(R.id.layoutEpg);
        channelList = (RecyclerView) findViewById(R.id.rv);
        playerView = (PlayerView) findViewById(R.id.videoView);
        playerView.setKeepContentOnPlayerReset(true);
        playerView.setKeepScreenOn(true);
        // The stored flag gates ad loading for this player only.
        adsEnabled = getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("ad", true);
        if (adsEnabled) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            new AdRequest.Builder().build();
            // PlayerAdListener gets this activity and receives the ad's load and close events.
            interstitialAd.setAdListener(new PlayerAdListener(this));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (!(getIntent() == null || getIntent().getExtras() == null)) {
            channelId = getIntent().getStringExtra("id");
            streamUrl = getIntent().getStringExtra("url");
            channelName = getIntent().getStringExtra("nombre");
            imageUrl = getIntent().getStringExtra("imagen");
            rawHeaders = getIntent().getStringExtra("headers");
            // Only the two int extras have defaults here; missing string extras stay null.
            contentType = getIntent().getExtras().getInt("tipo", 1);
            startPosition = getIntent().getExtras().getInt("position", 0);
        }
        // The token is appended once as a query string, e.g. "x.m3u8" becomes "x.m3u8?" +
        // Network.query, and tokenAppended records it for the Token header.
        if (!tokenAppended && streamUrl.contains(Network.domain)) {
            streamUrl += "?" + Network.query;
            tokenAppended = true;
        }
        // Live channels on the app's domain also keep the token in requestHeaders. Any other type
        // off that domain gets a random desktop User-Agent instead.
        if (contentType == 1) {
            if (tokenAppended) {
                requestHeaders.put("Token", Network.query);
            }
        } else if (!tokenAppended) {
            HashMap<java.lang.String, java.lang.String> map = requestHeaders;
            List<String> list = new ArrayList<>();
            list.add("6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
            list.add("10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
            list.add("6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
            list.add("6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
            list.add("6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.109 Safari/537.36");
            list.add("10.0; WOW64; rv:54.0) Gecko/20100101 Firefox/54.0");
            // nextInt(6) picks one of the six tails. For example index 1 gives "Mozilla/5.0
            // (Windows NT 10.0; Win64; x64) ...". A User-Agent in rawHeaders, parsed next,
            // overwrites it.
            map.put("User-Agent", "Mozilla/5.0 (Windows NT " + (list.get(new Random().nextInt(list.size()))));
        }
        // Headers arrive as "Name:value" lines separated by CRLF. Each line must contain a colon,
        // and the value keeps any leading space after it. Parsing runs before initPlayer, whose data sources send them.
        if (!(rawHeaders == null || rawHeaders.equals(""))) {
            for (String splitHeader : rawHeaders.split("\r\n")) {
                int indexOf = splitHeader.indexOf(":");
                // Only the first colon splits, so "Origin:a:b" stores Origin as "a:b". A repeated
                // name keeps its last value.
                requestHeaders.put(splitHeader.substring(0, indexOf), splitHeader.substring(indexOf + 1));
            }
        }
        // initPlayer also calls showInfoPanel and uses playerView, so every view lookup above has
        // to come first.
        initPlayer();

        infoLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#B3000000"));
        if (contentType != 1) {
            // Move the info bar from the bottom to the top for movies and series
            RelativeLayout.LayoutParams cp = (RelativeLayout.LayoutParams) infoLayout.getChildAt(0).getLayoutParams();
            cp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            cp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        }
        // Color.parseColor throws IllegalArgumentException if MainActivity.accentColor is not a
        // colour string it can parse.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.accentColor), PorterDuff.Mode.SRC_IN);
        // The logo loads for types 1 and 2 with a non-empty image URL; series never load one.
        if (!(contentType == 3 || imageUrl.isEmpty())) {
            Picasso.get().load(imageUrl).into(logoView, null);
        }
        setTitle(channelName);
        channelNameView.setText(channelName);
        // Only live channels ask the server what is on now. Channel id "0" also sends the encoded
        // name, e.g. "Canal 5" gives "stream_info/0?c=Canal+5".
        if (contentType == 1) {
            String url = "stream_info/" + channelId;
            if (channelId.equals("0")) {
                try {
                    url = "stream_info/" + channelId + "?c=" + URLEncoder.encode(channelName, "UTF-8");
                } catch (Exception unused) {
                }
            }
            new Network.HttpTask(url,

                    (statusCode, body_) -> {
                        String programTitle;
                        String synopsis;
                        try {
                            JSONArray jsonArray = new JSONArray(body_);
                            programTitle = jsonArray.getString(0);
                            synopsis = jsonArray.getString(1);
                            // A synopsis over 300 characters is cut at the first space at or after
                            // index 300. A space at 305 keeps 305 characters plus "..."; with no
                            // such space the text stays whole.
                            if (synopsis.length() > 300) {
                                int idx = synopsis.indexOf(" ", 300);
                                if (idx > -1) {
                                    synopsis = synopsis.substring(0, idx) + "...";
                                }
                            }
                            // An empty title means no programme data, so the channel name and a
                            // fixed message are shown instead.
                            if (programTitle.isEmpty()) {
                                programTitle = channelName;
                                synopsis = "Sin información";
                            }
                            programView.setText(programTitle);
                            synopsisView.setText(synopsis);
                            showInfoPanel();
                        } catch (Exception ignored) {
                        }
                    }).execute();
        } else {
            // Movies and series have no now-playing request, so the panel shows at once.
            showInfoPanel();
            if (contentType == 3) {
                // Series get a 20 px logo width.
                logoView.getLayoutParams().width = 20;
            }
        }
        shareView.setOnClickListener(v -> {
        });
        aspectRatioButton.setTag(1);
        // Cycles resize mode FIT -> FILL -> ZOOM -> FIT. Any other current mode goes back to FIT.
        aspectRatioButton.setOnClickListener(v -> {
            if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                Toast.makeText(PlayerActivity.this, "FILL", Toast.LENGTH_SHORT).show();
            } else if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                Toast.makeText(PlayerActivity.this, "ZOOM", Toast.LENGTH_SHORT).show();
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                Toast.makeText(PlayerActivity.this, "FIT", Toast.LENGTH_SHORT).show();
            }
            // Each press logs one select_content event naming the button and the "Botones"
            // category.
            Bundle bundle = new Bundle();
            bundle.putString("item_name", "AspectRatio");
            bundle.putString("item_category", "Botones");
            FirebaseAnalytics.getInstance(PlayerActivity.this).logEvent("select_content", bundle);
        });
        // Live channels only: a long press or the channels button opens the list and the guide
        // button opens the EPG. The play/pause button flips playWhenReady and its icon and keeps
        // playState in step with the media keys.
        if (contentType == 1) {
            playerView.getVideoSurfaceView().setOnLongClickListener(v -> {
                toggleChannels();
                return true;
            });
            channelsButton.setOnClickListener(v -> toggleChannels());
            epgButton.setOnClickListener(v -> toggleEpg());
            playPauseButton.setOnClickListener(v -> {
                if (player.getPlayWhenReady()) {
                    playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                    player.setPlayWhenReady(false);
                    playState = 2;
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                    player.setPlayWhenReady(true);
                    playState = 1;
                }
            });
        } else {
            // INVISIBLE keeps the buttons' layout space, so the bar keeps its layout for movies
            // and series.
            epgButton.setVisibility(View.INVISIBLE);
            channelsButton.setVisibility(View.INVISIBLE);
        }

        ((PlayerView) findViewById(R.id.videoView)).getVideoSurfaceView().setOnClickListener(v -> showInfoPanel());
    }

    @Override
    public void onDestroy() {
        // Release happens here only when Util.SDK_INT is above 23; otherwise onStop releases and onResume
        // rebuilds. The two checks must stay complementary, or the player is released twice or
        // never.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Play/pause toggles between playing and paused through playState, play always plays and
        // pause always pauses. All three are consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (playState == 1) {
                        playState = 2;
                        player.setPlayWhenReady(false);
                        player.getPlaybackState();
                    } else {
                        playState = 1;
                        player.setPlayWhenReady(true);
                        player.getPlaybackState();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    playState = 1;
                    player.setPlayWhenReady(true);
                    player.getPlaybackState();
                } else {
                    playState = 2;
                    player.setPlayWhenReady(false);
                    player.getPlaybackState();
                }
                return true;
            // The info key shows the panel and restarts its timer for any content type.
            case KeyEvent.KEYCODE_INFO:
                showInfoPanel();
                return true;
            // The guide and red keys toggle the EPG for every content type, though the guide
            // button exists only for live channels.
            case KeyEvent.KEYCODE_GUIDE:
            case KeyEvent.KEYCODE_PROG_RED:
                toggleEpg();
                return true;
            // These keys return to MainActivity and finish this activity, which on SDK 24 and up
            // also releases the player in onDestroy.
            case KeyEvent.KEYCODE_TV:
            case KeyEvent.KEYCODE_TV_CONTENTS_MENU:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            // Green toggles the channel list only for live channels, but it is consumed for all
            // types because both breaks fall through to return true.
            case KeyEvent.KEYCODE_PROG_GREEN:
                if (contentType == 1) {
                    toggleChannels();
                    break;
                }

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onPause() {
        // Pausing keeps the player alive; only onStop or onDestroy release it, depending on SDK
        // level.
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
            playerView.onPause();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Full-screen flags are set again on every resume, so they return after the app comes back
        // from the background.
        getWindow().getDecorView().setSystemUiVisibility(5895);

        // The analytics screen name is the content kind plus the channel name, e.g. "Pelicula " +
        // title for type 2.
        if (contentType == 3) {
            FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Serie " + channelName, null);
        } else if (contentType == 2) {
            FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Pelicula " + channelName, null);
        } else {
            FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "TV " + channelName, null);
        }
        // Rebuilds the player that onStop released under the same Util.SDK_INT condition.
        if (Util.SDK_INT <= 23 && player == null) {
            initPlayer();
        }
        // Playback always restarts on resume, even if the user had paused before leaving.
        player.setPlayWhenReady(true);
        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    public void toggleEpg() {
        // Closing by toggle uses GONE while the timed hide uses INVISIBLE. Both count as not
        // VISIBLE here and in onBackPressed.
        if (epgLayout.getVisibility() == View.VISIBLE) {
            epgLayout.setVisibility(View.GONE);
            return;
        }
        if (hideEpgTask == null) {
            hideEpgTask = () -> epgLayout.setVisibility(View.INVISIBLE);

        }
        epgHandler.removeCallbacks(hideEpgTask);
        // The guide hides after 12500 ms. Reopening it cancels the old hide, so the full delay
        // runs again.
        epgHandler.postDelayed(hideEpgTask, 12500);
        epgLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);

        // The EPG is fetched only while epgJson is empty, so at most one successful load happens
        // per activity. A 200 response that fails to parse shows the "no data" view and empties
        // epgJson again, so the next opening fetches it anew. Later openings reuse the ListView and
        // adapter filled the first time.
        if (epgJson.isEmpty()) {
            // The adapter wraps a list that is still empty; the callback fills it later and calls
            // notifyDataSetChanged.
            ListView listView = (ListView) findViewById(R.id.listaEpg);
            List<EpgItem> list = new ArrayList<>();
            EpgAdapter adapter = new EpgAdapter(this, list);
            listView.setAdapter(adapter);
            new Network.HttpTask(Network.baseUrl + "epg/" + channelId,

                    (statusCode, body) -> {
                        // Child 1 is hidden once a parsed response arrives, and child 0 is shown
                        // when there is nothing to list. A non-200 status leaves epgJson empty, so
                        // the next opening retries.
                        if (statusCode != 200) {
                            epgLayout.getChildAt(1).setVisibility(View.GONE);
                            epgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                        } else {
                            this.epgJson = body;
                            try {
                                JSONArray items = new JSONArray(body);
                                // Each inner array passes its elements 0 and 1 to EpgItem; for
                                // example [["a","b"],["c","d"]] gives two items. A shorter inner
                                // array throws JSONException and goes to the catch.
                                for (int i = 0; i < items.length(); i++) {
                                    JSONArray epgItem = items.getJSONArray(i);
                                    list.add(new EpgItem(epgItem.getString(0), epgItem.getString(1)));
                                }
                                epgLayout.getChildAt(1).setVisibility(View.GONE);
                                if (list.size() == 0) {
                                    epgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException ignored) {
                                this.epgJson = "";
                                epgLayout.getChildAt(1).setVisibility(View.GONE);
                                epgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                            }
                        }
                    }
            ).execute();
        }
        // The event is logged only when the guide opens, because closing returns early.
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "EPG");
        bundle.putString("item_category", "Botones");

        FirebaseAnalytics.getInstance(this).logEvent("select_content", bundle);
    }

    /**
     * HLS playback hides the controller. The data source sends Network.query as the Token header
     * to the app's own domain (tokenAppended), with a fixed user agent, plus requestHeaders, whose
     * User-Agent replaces the fixed one.
     */
    public final void playHls() {
        this.playerView.setControllerAutoShow(false);
        this.playerView.setUseController(false);
        // The lambda runs for each new data source. The Token is set before the map's entries, so
        // an entry with the same name replaces it.
        this.mediaSource = new HlsMediaSource.Factory(dataType -> {
            DefaultHttpDataSource dataSource = new DefaultHttpDataSource(requestHeaders.getOrDefault("User-Agent", "Lavf/57.71.100"));
            if (tokenAppended) {
                dataSource.setRequestProperty("Token", Network.query);
            }
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                dataSource.setRequestProperty(header.getKey(), header.getValue());
            }
            return dataSource;
        }).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(this.streamUrl));

        // The HLS source stays in mediaSource, so the error dialog's retry prepares it again;
        // prepare on the same player swaps out any earlier source.
        this.player.setPlayWhenReady(true);
        this.player.prepare(this.mediaSource);
    }

    public final void initPlayer() {
        // Memory is trimmed on reset, and the buffer is carved into ExoPlayer's default segment
        // size.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // The buffer values given to the builder (which checks them): 10000 min, 30000 max,
        // 2500 and 5000.
        int minBufferMs = 10000;
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(minBufferMs, 30000, 2500, 5000).build();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        // The player runs on the calling thread's looper, or the main one, which is the thread the
        // listeners below touch views from.
        Looper looper = Util.getCurrentOrMainLooper();
        BandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        // A new player is built on each call; releasePlayer must run before a second call, or two
        // players exist.
        this.player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).setLooper(looper).build();
        this.player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        playerView.setPlayer(this.player);
        // The local alias is the new instance, and both listeners are attached to it.
        SimpleExoPlayer player = this.player;
        Player.EventListener playerListener = new Player.EventListener() {
            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException exoPlaybackException) {
                // Only errors whose type is 0 (source) are recovered here. A source message ending in "#EXTM3U
                // header." means the URL is not a playlist, so it falls back to progressive
                // playback. Any other such error retries HLS while retryCount++ < 2, i.e. at
                // counts 0 and 1. retryCount is never reset here, so the activity gets two HLS
                // retries in total and the third failure shows the dialog.
                exoPlaybackException.printStackTrace();
                if (exoPlaybackException.type == ExoPlaybackException.TYPE_SOURCE) {
                    if (exoPlaybackException.getSourceException().toString().endsWith("#EXTM3U header.")) {
                        PlayerActivity.this.playProgressive();
                        return;
                    } else if (PlayerActivity.this.retryCount++ < 2) {
                        PlayerActivity.this.playHls();
                        return;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
                builder.setTitle("Error");
                builder.setMessage("Este contenido no está disponible ahora");
                // Reintentar dismisses the dialog and prepares the HLS source kept in mediaSource
                // again; Salir finishes the activity.
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    dialog.dismiss();
                    PlayerActivity.this.player.setPlayWhenReady(true);
                    PlayerActivity.this.player.prepare(PlayerActivity.this.mediaSource);

                };
                builder.setPositiveButton("Reintentar", listener);
                listener = (dialog, which) -> {
                    dialog.dismiss();
                    PlayerActivity.this.finish();
                };
                builder.setNegativeButton("Salir", listener);
                builder.create().show();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray selections) {
                // Tracks change once a source is prepared, so a positive resumePosition takes
                // effect as playback starts.
                if (PlayerActivity.this.resumePosition > 0) {
                    SimpleExoPlayer player = PlayerActivity.this.player;
                    player.seekTo(player.getCurrentWindowIndex(), PlayerActivity.this.resumePosition);
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            // Only buffering, ready and ended are handled. Loading is shown while buffering, hidden
            // when ready or ended, and the screen stays on until the end.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {
                    PlayerActivity.this.loadingLayout.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY) {
                    PlayerActivity.this.playerView.setKeepScreenOn(true);
                    PlayerActivity.this.loadingLayout.setVisibility(View.INVISIBLE);
                } else if (playbackState == Player.STATE_ENDED) {
                    PlayerActivity.this.loadingLayout.setVisibility(View.INVISIBLE);
                    PlayerActivity.this.playerView.setKeepScreenOn(false);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
            }
        };
        player.addListener(playerListener);

        playerView.setAspectRatioListener(
                (targetAspectRatio, naturalAspectRatio, aspectRatioMismatch) -> {

                }
        );

        VideoListener videoListener = new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Width over height above 1.5 zooms, else it fills. 1920x1080 gives 1.78 and ZOOM,
                // 720x480 gives exactly 1.5 and FILL. Each size change overrides the mode picked
                // with the aspect button.
                double aspectRatio = (double) width / height;
                if (aspectRatio > 1.5d) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                } else {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                }
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-1, -1);
                param.gravity = 17;
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onRenderedFirstFrame() {
            }
        };
        player.addVideoListener(videoListener);

        // The text from the last dot is cut to four characters. "a.mp4?x=1" gives ".mp4" and plays
        // progressively; "live.m3u8" gives ".m3u" and a URL ending "host.com/path" gives ".com",
        // both HLS. A URL with no dot leaves "" and goes to HLS.
        String ext = "";

        if (this.streamUrl.contains(".")) {
            ext = this.streamUrl.substring(this.streamUrl.lastIndexOf("."));
            if (ext.length() > 4) {
                ext = ext.substring(0, 4);
            }
        }
        // The panel is shown on every build, including the rebuild in onResume.
        this.showInfoPanel();
        if (ext.equals(".mp4") || ext.equals(".mkv") || ext.equals(".avi")) {
            this.playProgressive();
            return;
        } else {
            this.playHls();
            return;
        }

    }

    /**
     * File playback shows the controller so the user can seek. It is reached for .mp4, .mkv and
     * .avi URLs, from the "#EXTM3U header." fallback and from startProgressive.
     */
    public final void playProgressive() {
        this.playerView.setControllerAutoShow(true);
        this.playerView.setUseController(true);

        // Built for each connection the same way as in playHls: the Lavf agent unless
        // requestHeaders has a User-Agent, then Token, then every map entry.
        DataSource.Factory dataSourceFactory = () -> {
            DefaultHttpDataSource dataSource = new DefaultHttpDataSource(requestHeaders.getOrDefault("User-Agent", "Lavf/57.71.100"));
            if (tokenAppended) {
                dataSource.setRequestProperty("Token", Network.query);
            }
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                dataSource.setRequestProperty(header.getKey(), header.getValue());
            }
            return dataSource;
        };
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();

        Uri uri = Uri.parse(this.streamUrl);
        // The source checks whether to keep loading every 1048576 bytes and uses ExoPlayer's
        // default retry policy on load errors.
        ProgressiveMediaSource progressiveSource = new ProgressiveMediaSource.Factory(dataSourceFactory, defaultExtractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(uri);


        // This source is not stored in mediaSource, so the error dialog's retry still uses the
        // last HLS source.
        this.player.setPlayWhenReady(true);
        this.player.prepare(progressiveSource);
    }


    public void toggleChannels() {
        // Closing sets GONE and returns before the analytics event, so only openings are logged.
        if (channelsLayout.getVisibility() == View.VISIBLE) {
            channelsLayout.setVisibility(View.GONE);
            return;
        }
        // The list is built once per activity from MainActivity.tvAdapter, using allItems when it
        // has entries and items otherwise.
        if (channelAdapter == null) {
            StreamAdapter source = MainActivity.tvAdapter;
            channelAdapter = new StreamAdapter(this, (source.allItems.size() > 0 ? source.allItems : source.items));

            ((StreamAdapter) channelAdapter).compactLayout = true;
            channelList.setHasFixedSize(true);
            channelList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // The compact layout is set before the adapter is attached, so its rows use the
            // compact form. The first scroll puts startPosition 10 px from the top.
            channelList.setAdapter(channelAdapter);
            ((LinearLayoutManager) channelList.getLayoutManager()).scrollToPositionWithOffset(startPosition, 10);
        }
        channelsLayout.setVisibility(View.VISIBLE);
        // The list and the info panel share the screen, so opening one hides the other.
        infoLayout.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Lista Canales");
        bundle.putString("item_category", "Botones");
        FirebaseAnalytics.getInstance(this).logEvent("select_content", bundle);
    }

    public final void releasePlayer() {
        // The null check makes repeated calls do nothing. Clearing the field lets onResume see
        // that it must rebuild.
        if (this.player != null) {
            this.player.getCurrentPosition();
            this.player.getCurrentWindowIndex();

            this.player.release();
            this.player = null;
            // Detaching the view keeps it from holding the released player;
            // setKeepContentOnPlayerReset leaves the last frame on screen.
            playerView.setPlayer(null);
        }
    }

    /**
     * The extra keys must match those onCreate reads: "tipo" carries contentType and "position"
     * the channel list row. Headers go as CRLF-separated "Name:value" lines.
     */
    public static void launch(Context context, String streamId, String streamUrl, String streamTitle, String logoUrl, String headers, int startPosition, int contentType) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("id", streamId);
        intent.putExtra("url", streamUrl);
        intent.putExtra("nombre", streamTitle);
        intent.putExtra("imagen", logoUrl);
        intent.putExtra("headers", headers);
        intent.putExtra("position", startPosition);
        intent.putExtra("tipo", contentType);
        context.startActivity(intent);
    }
}
