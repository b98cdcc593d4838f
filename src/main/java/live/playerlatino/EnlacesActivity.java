/*
 * Lists the links passed in the "enlaces" extra and acts on a tapped one according to the "tipo"
 * extra. With tipo 1 it either opens the local player when no Cast session exists or resolves the
 * link through StreamResolver and loads it on the Cast receiver; with any other tipo it resolves
 * the link and hands it to downloadFile. downloadFile asks for storage permission first and parks
 * the URL in stringUrl, which onRequestPermissionsResult reads back to retry once permission is
 * granted.
 */
package live.playerlatino;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import app.movies.StreamResolver;
import app.player.adapter.LinkAdapter;

import java.util.List;

import live.playerlatino.cast.ExpandedControlsActivity;
import live.playerlatino.model.Enlace;

public class EnlacesActivity extends ListActivity {

    /**
     * Set in onCreate and indexed by the clicked position.
     */
    public List<Enlace> links;
    /**
     * Holds the URL between a permission request and its answer, since the callback carries no URL
     * of its own.
     */
    public String stringUrl="";

    /**
     * Enqueues the URL with the system DownloadManager, or, without storage permission, saves it
     * and requests permission with request code 1 and returns without downloading.
     */
    public void downloadFile(String stringUrl){

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            this.stringUrl=stringUrl;
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }else {


            // Links containing "cinelat" get "?&dl" appended before the URI is parsed, so that
            // suffix is part of the download request.
            if (stringUrl.contains("cinelat")) {
                stringUrl = stringUrl + "?&dl";
            }

            Uri uri = Uri.parse(stringUrl);

            int index=stringUrl.lastIndexOf("?")>0?stringUrl.lastIndexOf("?"):stringUrl.length();
            String filename = stringUrl.substring(stringUrl.lastIndexOf('/', index) + 1,index).replace("?&dl","");
            Toast.makeText(this, "Descargando " + filename + ", revise su gestor.", Toast.LENGTH_LONG).show();
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Wi-Fi or mobile data are allowed, but not roaming, and the file lands in the public
            // Downloads folder under descargas.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(filename);
            request.setDescription("Decargando " + filename);
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/descargas/" + filename);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            // Closed once enqueued, so a permission asked first can still answer to this list
            finish();

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Selecciona una opción");
        // The list comes from a parcelable array extra, so callers must put it under "enlaces".
        links = getIntent().getParcelableArrayListExtra("enlaces");

        LinkAdapter linkAdapter=new LinkAdapter(links);
        setListAdapter(linkAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Enlace enlace = links.get(position);
                    // A missing "tipo" extra counts as 1, so the play path is the default.
                    if (getIntent().getIntExtra("tipo",1)==1) {
                        // The Cast state comes from the shared CastContext, obtained with
                        // PeliculaActivity's static appContext rather than this activity.
                        final CastSession session = CastContext.getSharedInstance(PeliculaActivity.appContext).getSessionManager().getCurrentCastSession();

                        if (session==null) {

                        // No Cast session: the raw link label goes to the local player and this
                        // list closes.
                        PlayerActivity.launch(EnlacesActivity.this, "0", enlace.label, getIntent().getStringExtra("nombre"), getIntent().getStringExtra("imagen"), "", 0, 2);
                        finish();
                        }else {
                            // The progress dialog can be cancelled, and cancelling it closes this
                            // list.
                            final ProgressDialog progressDialog=ProgressDialog.show(EnlacesActivity.this,"Cast","Enviando...",true);
                            progressDialog.setCancelable(true);
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            new StreamResolver(Uri.parse(enlace.label), new StreamResolver.ResolveListener() {
                                @Override
                                public void onResolved(Uri uri) {

                                    // Builds movie metadata from the "nombre" and "imagen" extras
                                    // and describes the resolved URI as buffered video/mp4.
                                    MediaMetadata mediaMetadata= new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                    mediaMetadata.putString(MediaMetadata.KEY_TITLE,getIntent().getStringExtra("nombre"));
                                    WebImage portrait= new WebImage(Uri.parse(getIntent().getStringExtra("imagen")), 0, 0);
                                    mediaMetadata.addImage(portrait);
                                    String contentID = uri.toString();
                                    MediaInfo mediaInfo = new MediaInfo.Builder(contentID)
                                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                            .setContentType("video/mp4")
                                            .setMetadata(mediaMetadata).build();

                                    RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                                    // Without a remote client the dialog is dismissed and the list
                                    // stays open with nothing sent.
                                    if (remoteMediaClient == null) {
                                        progressDialog.dismiss();
                                        return;
                                    }
                                    // Loads with autoplay from position 0; only a successful
                                    // result opens the expanded controls and closes the list,
                                    // while a failed one just dismisses the dialog.
                                    remoteMediaClient.load(mediaInfo, true, 0L).setResultCallback(
                                            new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                                @Override
                                                public void onResult(RemoteMediaClient.MediaChannelResult result) {
                                                    progressDialog.dismiss();
                                                    if (result.getStatus().isSuccess()) {
                                                        PeliculaActivity.appContext.startActivity(new Intent(PeliculaActivity.appContext, ExpandedControlsActivity.class));
                                                        finish();
                                                    }
                                                }
                                            });

                                }

                                @Override
                                public void onFailure() {
                                    progressDialog.dismiss();
                                    // The error dialog is built on the shared appContext, and the
                                    // list finishes right after showing it.
                                    AlertDialog.Builder builder=new AlertDialog.Builder(PeliculaActivity.appContext);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    });
                                    builder.setTitle(getString(R.string.link_error));
                                    builder.create().show();
                                    finish();
                                }
                            });
                    }
                    }else {

                        // Any other tipo resolves the link first and downloads the resolved URI,
                        // not the raw label.
                        new StreamResolver(Uri.parse(enlace.label), new StreamResolver.ResolveListener() {
                            @Override
                            public void onResolved(Uri uri) {
                                downloadFile(uri.toString());
                            }

                            @Override
                            public void onFailure() {
                                AlertDialog.Builder builder=new AlertDialog.Builder(PeliculaActivity.appContext);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                // Shows the link_copiado_error title instead of link_error, then
                                // closes the list.
                                builder.setTitle(getString(R.string.link_copiado_error));
                                builder.create().show();
                                finish();
                            }
                        });
                    }
            }
        });
    }

    /**
     * Only request code 1, the storage request from downloadFile, is handled; a denial does
     * nothing and the list stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                // An interrupted request delivers empty arrays
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // Retries with the URL saved before the request; with the permission now
                    // granted, this call goes on to download.
                    downloadFile(stringUrl);
                }

            }
        }
    }
}
