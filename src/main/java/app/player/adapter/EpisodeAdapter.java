/*
 * Backs an expandable list where each group is a season and each child is one of its episodes,
 * both read straight from the seasons list by index. Tapping an episode checks for a current cast
 * session: without one it launches PlayerActivity, with one it resolves the episode URL through
 * StreamResolver, builds Cast media info with the series poster and loads it on the receiver. A
 * progress dialog covers the resolve and load, and a successful load opens the expanded cast
 * controls.
 */
package app.player.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.images.WebImage;

import app.movies.StreamResolver;

import java.util.List;

import app.movies.model.Episode;
import app.movies.model.Season;
import live.playerlatino.PlayerActivity;
import live.playerlatino.R;
import live.playerlatino.cast.ExpandedControlsActivity;

public class EpisodeAdapter extends BaseExpandableListAdapter {

    public Context context;
    public String posterUrl;
    public List<Season> seasons;
    public LayoutInflater inflater;

    public EpisodeAdapter(Context context, List<Season> seasons, String posterUrl){

        this.context = context;
        this.seasons = seasons;
        this.posterUrl = posterUrl;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null rather than the Episode; getChildView reads episodes from seasons directly
        // instead.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        // Looked up per call and captured as final so the click listener below plays the episode
        // this row shows now.
        final Episode episode = seasons.get(groupPosition).episodes.get(childPosition);
        if(view == null)
        {
            view = inflater.inflate(R.layout.episodio, null);
        }

        ((TextView) view.findViewById(R.id.textView1)).setText(episode.title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plays locally when there is no cast session, otherwise sends the episode to the cast device
                final CastSession session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                if(session == null){
                    // Local playback passes the episode's own id, URL and title; the remaining
                    // arguments are the same for every episode.
                    PlayerActivity.launch(v.getContext(),episode.id,  episode.url, episode.title,"", "", 0, 3);
                } else {
                    final ProgressDialog dialog = ProgressDialog.show(context, "Cast", "Enviando...", true);
                    // Cancelable lets the user close the dialog; nothing here stops the resolve or
                    // load when it is cancelled.
                    dialog.setCancelable(true);

                    new StreamResolver(Uri.parse(episode.url), new StreamResolver.ResolveListener() {
                        @Override
                        public void onResolved(Uri uri) {
                            final MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                            movieMetadata.putString(MediaMetadata.KEY_TITLE, episode.title);
                            // The series poster becomes the receiver's artwork for every episode.
                            WebImage image = new WebImage(Uri.parse(posterUrl), 0, 0);

                            movieMetadata.addImage(image);

                            // The resolved URI, not episode.url, is what the receiver fetches.
                            String contentId = uri.toString();
                            MediaInfo mEnlace = new MediaInfo.Builder(contentId)
                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                    .setContentType("video/mp4")
                                    .setMetadata(movieMetadata)
                                    .build();


                            RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                            // If the session has no media client, the dialog closes without a
                            // message and nothing is sent.
                            if (remoteMediaClient == null) {
                                dialog.dismiss();
                                return;
                            }

                            remoteMediaClient
                                    .load(mEnlace, true, 0L).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                        @Override
                                        public void onResult(RemoteMediaClient.MediaChannelResult result) {

                                            dialog.dismiss();
                                            // On a failed load the dialog simply closes; only
                                            // success opens the controls screen.
                                            if (result.getStatus().isSuccess()) {
                                                context.startActivity(new Intent(context, ExpandedControlsActivity.class));
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onFailure() {
                            // A resolve failure closes the dialog and shows link_error as a long
                            // toast.
                            dialog.dismiss();
                            Toast.makeText(context, R.string.link_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return seasons.get(groupPosition).episodes.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return seasons.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        if(view == null)
        {
            view = inflater.inflate(R.layout.categoria, null);
        }

        TextView titleView = (TextView) view.findViewById(R.id.textView1);
        TextView cantidadView = (TextView) view.findViewById(R.id.textView2);

        Season season = seasons.get(groupPosition);
        titleView.setText(season.name);
        // Example: a season with 8 episodes shows "(8 Episodios)".
        cantidadView.setText("(" + season.episodes.size() +  " Episodios)");
        cantidadView.setVisibility(View.VISIBLE);

        return view;
    }


    @Override
    public boolean hasStableIds() {
        // False matches the constant 0 ids returned by getChildId and getGroupId.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; episode taps are handled by each row's own click listener
        // instead.
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
