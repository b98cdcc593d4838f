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

import androidx.appcompat.app.AlertController;

import b.a.k.m;
import b.h.i.a_2;
import b.l.a.c_2;
import b.l.a.g;

import c.b.b.c.d.c.b_2;
import c.b.b.c.e.l.h;
import c.e.a.u;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

import live.playerlatino.EnlacesActivity;
import live.playerlatino.ImagenActivity;
import live.playerlatino.PeliculaActivity;
import live.playerlatino.PlayerActivity;
import live.playerlatino.cast.ExpandedControlsActivity;
import live.playerlatino.model.Enlace;

/**
 * Movie detail page with synopsis, up to three posters, a play button and a download button. Its
 * arguments come from newInstance.
 */
public class MovieInfoFragment extends c_2 {

    /**
     * Keeps the resolved download URL while the storage permission request is pending. The
     * permission result handler retries downloadFile with it.
     */
    public String pendingUrl = "";

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(live.playerlatino.R.layout.fragment_pelicula_info, container, false);

        final ImageView poster1 = rootView.findViewById(live.playerlatino.R.id.poster1);
        final ImageView poster2 = rootView.findViewById(live.playerlatino.R.id.poster2);
        final ImageView poster3 = rootView.findViewById(live.playerlatino.R.id.poster3);

        Button btnPlay = rootView.findViewById(live.playerlatino.R.id.btnPlay);
        Button btnDescargar = rootView.findViewById(live.playerlatino.R.id.btnDescargar);

        TextView sinopsis = rootView.findViewById(live.playerlatino.R.id.sinopsis);
        sinopsis.setText(g_3.getString("sinopsis"));

        // A non-empty array needs at least three entries, because indexes 0 to 2 are read
        // unconditionally. Empty strings only skip loading that image.
        final String[] posters = g_3.getStringArray("posters");

        if (posters.length > 0) {
            if (!posters[0].isEmpty()) {
                // The mapping is crossed: entry 0 goes to poster2 and entry 1 to poster1. The
                // click handlers below follow the same mapping.
                u.a().a(posters[0]).a(poster2, null);
            }
            if (!posters[1].isEmpty()) {
                u.a().a(posters[1]).a(poster1, null);
            }
            if (!posters[2].isEmpty()) {
                u.a().a(posters[2]).a(poster3, null);
            }
        }

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one link is played or cast directly. Any other count, including zero,
                // opens EnlacesActivity with the whole list.
                final ArrayList<Enlace> links = MovieInfoFragment.this.g_3.getParcelableArrayList("enlaces");

                if (links.size() == 1) {
                    final c.b.b.c.d.c.c_2 castSession = b_2.a(PeliculaActivity.appContext).b().a();
                    // A null result plays locally in PlayerActivity. Otherwise the link is
                    // resolved first and then sent to the session.
                    if (castSession == null) {
                        PlayerActivity.launch(v.getContext(), "0", links.get(0).label, MovieInfoFragment.this.g_3.getString("nombre"), MovieInfoFragment.this.g_3.getString("imagen"), "", 0, 2);
                    } else {
                        // The dialog is cancelable, so the user can leave it if resolution or
                        // loading hangs. It is dismissed when the load result arrives or
                        // resolution fails.
                        final ProgressDialog progressDialog = ProgressDialog.show(PeliculaActivity.appContext, "Cast", "Enviando...", true);
                        progressDialog.setCancelable(true);

                        // The link label is used as a page URL. The resolver reports back through
                        // either onResolved or onFailure.
                        new StreamResolver(Uri.parse(links.get(0).label), new StreamResolver.ResolveListener() {
                            @Override
                            public void onResolved(Uri url) {
                                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                                movieMetadata.a(MediaMetadata.KEY_TITLE, MovieInfoFragment.this.g_3.getString("nombre"));
                                movieMetadata.a.add(new WebImage(Uri.parse(MovieInfoFragment.this.g_3.getString("imagen")), 0, 0));

                                String contentId = url.toString();
                                MediaInfo mediaInfo = new MediaInfo(contentId, -1, null, null, -1, null, null, null, null, null, null, null, -1L);
                                if (contentId == null) {
                                    throw new IllegalArgumentException("contentID cannot be null");
                                }
                                // Sent as a buffered mp4 stream whatever the resolved URL's
                                // extension, with the movie title and image as metadata.
                                mediaInfo.e(MediaInfo.STREAM_TYPE_BUFFERED);
                                mediaInfo.c_4 = "video/mp4";
                                mediaInfo.d = movieMetadata;

                                c.b.b.c.d.c.s.c_2 remoteMediaClient = castSession.e();
                                if (remoteMediaClient == null) {
                                    return;
                                }
                                remoteMediaClient
                                        .a(mediaInfo, true, 0L).a(new c.b.b.c.e.l.i() {
                                    @Override
                                    public void a(h rawResult) {
                                        c.b.b.c.d.c.s.c_2.c_3 result = (c.b.b.c.d.c.s.c_2.c_3) rawResult;
                                        progressDialog.dismiss();
                                        // Expanded controls open only on a successful load. A
                                        // failed load just closes the progress dialog.
                                        if (result.a().f()) {
                                            Intent intent = new Intent(PeliculaActivity.appContext, ExpandedControlsActivity.class);
                                            PeliculaActivity.appContext.startActivity(intent);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                progressDialog.dismiss();
                                m.a_2 alertDialogBuilder = new m.a_2(PeliculaActivity.appContext);
                                AlertController.b_2 alertParams = alertDialogBuilder.a;
                                alertParams.i = "Ok";
                                alertParams.k = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                };
                                alertDialogBuilder.a.f = MovieInfoFragment.this.a(live.playerlatino.R.string.link_error);
                                m alertDialog = alertDialogBuilder.a();
                                alertDialog.show();
                            }
                        });
                    }
                } else {
                    Intent intent = new Intent(PeliculaActivity.appContext, EnlacesActivity.class);
                    intent.putExtra("enlaces", links);
                    intent.putExtra("nombre", MovieInfoFragment.this.g_3.getString("nombre"));
                    intent.putExtra("imagen", MovieInfoFragment.this.g_3.getString("imagen"));
                    // The tipo extra tells EnlacesActivity which button led there: 1 for play, 2
                    // for download.
                    intent.putExtra("tipo", 1);
                    MovieInfoFragment.this.a(intent, null);
                }
            }
        });

        btnDescargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new interstitial is requested on every download tap, before and regardless of
                // link resolution.
                showInterstitialAd(MovieInfoFragment.this);

                final ArrayList<Enlace> links = MovieInfoFragment.this.g_3.getParcelableArrayList("enlaces");

                if (links.size() == 1) {
                    // The download uses the resolved direct URL, not the link label. If resolution
                    // fails, the copy-error message is shown.
                    new StreamResolver(Uri.parse(links.get(0).label), new StreamResolver.ResolveListener() {
                        @Override
                        public void onResolved(Uri url) {
                            downloadFile(url.toString());
                        }

                        @Override
                        public void onFailure() {
                            m.a_2 alertDialogBuilder = new m.a_2(PeliculaActivity.appContext);
                            AlertController.b_2 alertParams = alertDialogBuilder.a;
                            alertParams.i = "Ok";
                            alertParams.k = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                            alertDialogBuilder.a.f = MovieInfoFragment.this.a(live.playerlatino.R.string.link_copiado_error);
                            m alertDialog = alertDialogBuilder.a();
                            alertDialog.show();
                        }
                    });
                } else {
                    Intent intent = new Intent(PeliculaActivity.appContext, EnlacesActivity.class);
                    intent.putExtra("enlaces", links);
                    intent.putExtra("nombre", MovieInfoFragment.this.g_3.getString("nombre"));
                    intent.putExtra("imagen", MovieInfoFragment.this.g_3.getString("imagen"));
                    intent.putExtra("tipo", 2);
                    MovieInfoFragment.this.a(intent, null);
                }
            }
        });

        poster1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a larger image by swapping the w185 size segment for w500. A URL without
                // w185 is passed unchanged.
                ImagenActivity.start(PeliculaActivity.appContext, MovieInfoFragment.this.g_3.getString("nombre"), posters[1].replace("w185", "w500"));
            }
        });

        poster2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagenActivity.start(PeliculaActivity.appContext, MovieInfoFragment.this.g_3.getString("nombre"), posters[0].replace("w185", "w500"));
            }
        });

        poster3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagenActivity.start(PeliculaActivity.appContext, MovieInfoFragment.this.g_3.getString("nombre"), posters[2].replace("w185", "w500"));
            }
        });

        return rootView;
    }

    /**
     * Downloads the URL through DownloadManager. When the permission is not granted and the second
     * check also returns false, the URL is parked in pendingUrl, request code 1 is issued and
     * nothing is downloaded yet.
     */
    public void downloadFile(String url) {
        if (a_2.a(this.e().getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && !b.h.h.a_2.a(this.e(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            pendingUrl = url;
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            // The permission request is routed through the host, so a detached fragment fails fast
            // here.
            g fragmentHost = this.s;
            if (fragmentHost == null) {
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
            // Ask the hosting activity to request the permission on behalf of this fragment
            ((b.l.a.d_2.b_2) fragmentHost).this$0.a(this, permissions, 1);
            return;
        }

        // URLs containing "cinelat" get "?&dl" appended. The file name below strips it again.
        if (url.contains("cinelat")) {
            url = url + "?&dl";
        }

        Uri source = Uri.parse(url);
        // The file name is the text after the last '/' up to the last '?', or up to the end when
        // there is no '?'. For example, ".../v/movie.mp4?&dl" gives "movie.mp4".
        int questionPosition = url.lastIndexOf("?");
        if (questionPosition <= 0) {
            questionPosition = url.length();
        }
        String posFile = url.substring(url.lastIndexOf('/') + 1, questionPosition).replace("?&dl", "");

        Toast.makeText(e(), "Descargando " + posFile + ", revise su gestor.", Toast.LENGTH_LONG).show();

        DownloadManager.Request request = new DownloadManager.Request(source);

        // Any Wi-Fi or mobile connection is allowed, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(posFile);
        request.setDescription("Decargando " + posFile);
        request.setVisibleInDownloadsUi(true);
        // Saved as Downloads/descargas/<name>; a repeated name targets the same path.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/descargas/" + posFile);

        DownloadManager downloadManager = (DownloadManager) e().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    /**
     * The keys written here (nombre, imagen, sinopsis, enlaces, posters) are the ones read when
     * the view is built.
     */
    public static MovieInfoFragment newInstance(String titulo, String imagen, String sinopsis, ArrayList<Enlace> enlaces, String[] posters) {
        Bundle arguments = new Bundle();

        arguments.putString("nombre", titulo);
        arguments.putString("imagen", imagen);
        arguments.putString("sinopsis", sinopsis);
        arguments.putParcelableArrayList("enlaces", enlaces);
        arguments.putStringArray("posters", posters);

        MovieInfoFragment fragment = new MovieInfoFragment();
        fragment.k(arguments);
        return fragment;
    }

    public static void showInterstitialAd(final MovieInfoFragment fragment) {
        InterstitialAd interstitialAd = new InterstitialAd(fragment.e());
        // The ad unit id is read from the btn_download string resource. Each call builds and loads
        // a fresh interstitial.
        interstitialAd.setAdUnitId(fragment.a(live.playerlatino.R.string.btn_download));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new MovieInfoAdListener(fragment, interstitialAd));
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Only request code 1 is handled. The download is retried with pendingUrl only when the first
     * permission is write storage and it was granted.
     */
    @Override
    public void a(int requestCode, String[] permissions,
                  int[] grantResults) {
        super.a(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                if (permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE") && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.downloadFile(this.pendingUrl);
                }
        }
    }
}
