/*
 * Shows a movie's synopsis and up to three posters, taken from the arguments that newInstance
 * builds, plus play and download buttons driven by the "enlaces" link list. With exactly one link,
 * play either starts PlayerActivity on the device or, when a cast session is active, resolves the
 * link through StreamResolver and loads it on the remote player. Download with one link resolves
 * it and hands it to downloadFile. With any other link count, both buttons open EnlacesActivity
 * instead. downloadFile and onRequestPermissionsResult share pendingUrl so a download can resume
 * after the storage permission is granted.
 */
package app.movies;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

import live.playerlatino.EnlacesActivity;
import live.playerlatino.ImagenActivity;
import live.playerlatino.PeliculaActivity;
import live.playerlatino.PlayerActivity;
import live.playerlatino.cast.ExpandedControlsActivity;
import live.playerlatino.model.Enlace;

public class MovieInfoFragment extends Fragment {

    /**
     * URL waiting for the storage permission. downloadFile sets it, and it is read when request
     * code 1 is answered. It starts as an empty string.
     */
    public String pendingUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(live.playerlatino.R.layout.fragment_pelicula_info, container, false);

        final ImageView poster1 = rootView.findViewById(live.playerlatino.R.id.poster1);
        final ImageView poster2 = rootView.findViewById(live.playerlatino.R.id.poster2);
        final ImageView poster3 = rootView.findViewById(live.playerlatino.R.id.poster3);

        Button btnPlay = rootView.findViewById(live.playerlatino.R.id.btnPlay);
        Button btnDescargar = rootView.findViewById(live.playerlatino.R.id.btnDescargar);

        TextView sinopsis = rootView.findViewById(live.playerlatino.R.id.sinopsis);
        // The fragment expects the Bundle that newInstance builds; with no arguments, this line
        // throws NullPointerException.
        sinopsis.setText(getArguments().getString("sinopsis"));

        // A non-empty array needs at least three entries, because indexes 0 to 2 are read
        // unconditionally. Empty strings skip loading that image, and its poster opens nothing.
        final String[] posters = getArguments().getStringArray("posters");

        if (posters.length > 0) {
            // posters[0] goes into the middle view poster2 and posters[1] into poster1. Each click
            // handler below opens the same index that its view was loaded from.
            if (!posters[0].isEmpty()) {
                Picasso.get().load(posters[0]).into(poster2);
            }
            if (!posters[1].isEmpty()) {
                Picasso.get().load(posters[1]).into(poster1);
            }
            if (!posters[2].isEmpty()) {
                Picasso.get().load(posters[2]).into(poster3);
            }
        }

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The links are read again on each click. A null list throws here. An empty list
                // falls to the else branch and opens EnlacesActivity with no links.
                final ArrayList<Enlace> links = MovieInfoFragment.this.getArguments().getParcelableArrayList("enlaces");

                if (links.size() == 1) {
                    // The cast session is looked up on each click, so connecting or disconnecting
                    // a cast device between clicks changes which path runs.
                    final CastSession castSession = CastContext.getSharedInstance(PeliculaActivity.appContext).getSessionManager().getCurrentCastSession();
                    if (castSession == null) {
                        // On the device, the link label is passed on unresolved. StreamResolver is
                        // used only on the cast path.
                        PlayerActivity.launch(v.getContext(), "0", links.get(0).label, MovieInfoFragment.this.getArguments().getString("nombre"), MovieInfoFragment.this.getArguments().getString("imagen"), "", 0, 2);
                    } else {
                        // Indeterminate dialog that the user can cancel. The resolve failure, the
                        // missing remote client and the load result each dismiss it.
                        final ProgressDialog progressDialog = ProgressDialog.show(PeliculaActivity.appContext, "Cast", "Enviando...", true);
                        progressDialog.setCancelable(true);

                        // The link label is parsed as a URI and resolved asynchronously. The
                        // listener receives either a playable URL or onFailure.
                        new StreamResolver(Uri.parse(links.get(0).label), new StreamResolver.ResolveListener() {
                            @Override
                            public void onResolved(Uri url) {
                                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                                movieMetadata.putString(MediaMetadata.KEY_TITLE, MovieInfoFragment.this.getArguments().getString("nombre"));
                                movieMetadata.addImage(new WebImage(Uri.parse(MovieInfoFragment.this.getArguments().getString("imagen")), 0, 0));

                                // The resolved URL becomes the content id, and every cast load
                                // declares it as buffered video/mp4.
                                String contentId = url.toString();
                                MediaInfo.Builder mediaInfo = new MediaInfo.Builder(contentId);
                                mediaInfo.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
                                mediaInfo.setContentType("video/mp4");
                                mediaInfo.setMetadata(movieMetadata);

                                // Without a remote client the dialog closes and nothing is sent,
                                // with no message to the user.
                                RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                                if (remoteMediaClient == null) {
                                    progressDialog.dismiss();
                                    return;
                                }
                                // Loads with autoplay from position 0 ms. Expanded controls open
                                // only when the load succeeds; a failed load just closes the
                                // dialog.
                                remoteMediaClient
                                        .load(mediaInfo.build(), true, 0L).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                    @Override
                                    public void onResult(RemoteMediaClient.MediaChannelResult result) {
                                        progressDialog.dismiss();
                                        if (result.getStatus().isSuccess()) {
                                            Intent intent = new Intent(PeliculaActivity.appContext, ExpandedControlsActivity.class);
                                            PeliculaActivity.appContext.startActivity(intent);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                progressDialog.dismiss();
                                // Resolve failures on the cast path show the link_error title with
                                // a single Ok button that only dismisses the dialog.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PeliculaActivity.appContext);
                                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialogBuilder.setTitle(MovieInfoFragment.this.getString(live.playerlatino.R.string.link_error));
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        });
                    }
                } else {
                    // Link counts other than one (zero or several) let the user choose in
                    // EnlacesActivity. tipo 1 marks play here, and the download handler sends 2.
                    Intent intent = new Intent(PeliculaActivity.appContext, EnlacesActivity.class);
                    intent.putExtra("enlaces", links);
                    intent.putExtra("nombre", MovieInfoFragment.this.getArguments().getString("nombre"));
                    intent.putExtra("imagen", MovieInfoFragment.this.getArguments().getString("imagen"));
                    intent.putExtra("tipo", 1);
                    MovieInfoFragment.this.startActivity(intent);
                }
            }
        });

        btnDescargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An interstitial is requested on every download click, before and apart from the
                // link handling.
                showInterstitialAd(MovieInfoFragment.this);

                final ArrayList<Enlace> links = MovieInfoFragment.this.getArguments().getParcelableArrayList("enlaces");

                if (links.size() == 1) {
                    // Same resolution as the cast path, but the resolved URL is downloaded instead
                    // of streamed.
                    new StreamResolver(Uri.parse(links.get(0).label), new StreamResolver.ResolveListener() {
                        @Override
                        public void onResolved(Uri url) {
                            // downloadFile may only park the URL and ask for permission. In that
                            // case the download starts later from onRequestPermissionsResult.
                            downloadFile(url.toString());
                        }

                        @Override
                        public void onFailure() {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PeliculaActivity.appContext);
                            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // A download resolve failure uses the link_copiado_error title, which
                            // differs from the play path.
                            alertDialogBuilder.setTitle(MovieInfoFragment.this.getString(live.playerlatino.R.string.link_copiado_error));
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    });
                } else {
                    Intent intent = new Intent(PeliculaActivity.appContext, EnlacesActivity.class);
                    intent.putExtra("enlaces", links);
                    intent.putExtra("nombre", MovieInfoFragment.this.getArguments().getString("nombre"));
                    intent.putExtra("imagen", MovieInfoFragment.this.getArguments().getString("imagen"));
                    intent.putExtra("tipo", 2);
                    MovieInfoFragment.this.startActivity(intent);
                }
            }
        });

        // Tapping a poster opens it larger by replacing the w185 size segment with w500. A URL
        // without w185 is opened as it is.
        poster1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the loading code above, these checks also guard the array length.
                if (posters.length > 1 && !posters[1].isEmpty()) {
                    ImagenActivity.start(PeliculaActivity.appContext, MovieInfoFragment.this.getArguments().getString("nombre"), posters[1].replace("w185", "w500"));
                }
            }
        });

        poster2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posters.length > 0 && !posters[0].isEmpty()) {
                    ImagenActivity.start(PeliculaActivity.appContext, MovieInfoFragment.this.getArguments().getString("nombre"), posters[0].replace("w185", "w500"));
                }
            }
        });

        poster3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posters.length > 2 && !posters[2].isEmpty()) {
                    ImagenActivity.start(PeliculaActivity.appContext, MovieInfoFragment.this.getArguments().getString("nombre"), posters[2].replace("w185", "w500"));
                }
            }
        });

        return rootView;
    }

    /**
     * Downloads the URL through DownloadManager. When the permission is not granted, the URL is
     * parked in pendingUrl, request code 1 is issued and nothing is downloaded yet.
     */
    public void downloadFile(String url) {
        // Checked on every call. getActivity() is null when the fragment is detached, and then
        // this line throws.
        if (ContextCompat.checkSelfPermission(this.getActivity().getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            pendingUrl = url;
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            // The permission request is routed through the host, so a detached fragment fails fast
            // here.
            // Ask the hosting activity to request the permission on behalf of this fragment
            requestPermissions(permissions, 1);
            return;
        }

        // Links containing "cinelat" get "?&dl" appended, and the file-name step below removes it
        // again.
        if (url.contains("cinelat")) {
            url = url + "?&dl";
        }

        Uri source = Uri.parse(url);
        // The file name is the text after the last '/' before the last '?', up to that '?', or up
        // to the end when there is no '?'. For example, ".../v/movie.mp4?&dl" gives "movie.mp4".
        int questionPosition = url.lastIndexOf("?");
        // A '?' at index 0 is treated the same as having no '?'.
        if (questionPosition <= 0) {
            questionPosition = url.length();
        }
        // With no '/' before the cut, lastIndexOf gives -1, so the name starts at index 0. If a
        // URL that already had a query also gets "?&dl" added, the cut falls at the added '?'. For
        // example, ".../b.mp4?x=1?&dl" gives "b.mp4?x=1".
        String posFile = url.substring(url.lastIndexOf('/', questionPosition) + 1, questionPosition).replace("?&dl", "");

        Toast.makeText(getActivity(), "Descargando " + posFile + ", revise su gestor.", Toast.LENGTH_LONG).show();

        DownloadManager.Request request = new DownloadManager.Request(source);

        // Wi-Fi and mobile data are both allowed, but not roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(posFile);
        request.setDescription("Decargando " + posFile);
        request.setVisibleInDownloadsUi(true);
        // The file is saved as descargas/<name> inside the public Downloads directory, and it is
        // visible in the system downloads UI.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/descargas/" + posFile);

        // The id returned by enqueue is not kept, so this fragment does not follow the download
        // once it is queued.
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    /**
     * Packs the title, image URL, synopsis, links and poster URLs under the keys that onCreateView
     * and the click handlers read. posters must be empty or hold at least three entries.
     */
    public static MovieInfoFragment newInstance(String titulo, String imagen, String sinopsis, ArrayList<Enlace> enlaces, String[] posters) {
        Bundle arguments = new Bundle();

        arguments.putString("nombre", titulo);
        arguments.putString("imagen", imagen);
        arguments.putString("sinopsis", sinopsis);
        arguments.putParcelableArrayList("enlaces", enlaces);
        arguments.putStringArray("posters", posters);

        MovieInfoFragment fragment = new MovieInfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The ad unit id comes from the btn_download string resource. The ad and the fragment are
     * handed to MovieInfoAdListener, and this method never shows the ad itself.
     */
    public static void showInterstitialAd(final MovieInfoFragment fragment) {
        InterstitialAd interstitialAd = new InterstitialAd(fragment.getActivity());
        interstitialAd.setAdUnitId(fragment.getString(live.playerlatino.R.string.btn_download));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new MovieInfoAdListener(fragment, interstitialAd));
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1, which downloadFile issues, is handled; other codes are ignored.
        switch (requestCode) {
            case 1:
                // An interrupted request delivers empty arrays
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE") && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries with the parked URL. The permission check now passes, so this call
                    // goes on to download.
                    this.downloadFile(this.pendingUrl);
                }
        }
    }
}
