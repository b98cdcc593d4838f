/*
 * Feeds a RecyclerView with a mixed list of StreamItem rows and HeaderItem category titles,
 * choosing the row layout from compactLayout and AppState.layoutMode. A tap plays the stream
 * locally through PlayerActivity when no Cast session is active; otherwise castStream loads it on
 * the receiver and retries once on failure. The favorite button, also reached by a long press,
 * toggles the item's flag and the favorites table for listId. filter narrows items in place to
 * matching titles and keeps the full list in allItems, so findPosition can map a filtered tap back
 * to its full-list position.
 */
package app.movies;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.movies.db.ListaDatabase;

import ads.core.AppState;
import com.squareup.picasso.Picasso;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import live.playerlatino.MainActivity;
import live.playerlatino.PlayerActivity;
import live.playerlatino.R;
import live.playerlatino.cast.ExpandedControlsActivity;

public class StreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Refreshed from the Cast session manager on every tap; castStream needs it to be non-null.
     */
    public CastSession mCastSession;
    public final Activity activity;
    /**
     * Filtered in place by filter, so the list passed to the constructor changes too.
     */
    public List<Object> items;
    /**
     * Empty until the first filter call copies items into it; it is not refilled while it holds
     * anything.
     */
    public List<Object> allItems = new ArrayList<>();
    public boolean showIcons = true;
    public boolean filtering = false;
    /**
     * "0" marks the main list, whose favorites are keyed by stream id; other lists key them by
     * title.
     */
    public String listId = "0";
    /**
     * When true, rows use the compact layout, and a tap that plays locally also finishes activity.
     */
    public boolean compactLayout = false;

    public StreamAdapter(List<Object> items) {
        this.items = items;
        // Without an activity, a compact-layout tap has no screen to finish.
        activity = null;
    }

    public StreamAdapter(Activity activity, List<Object> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a stream row. Any other object is bound as a HeaderItem, so the list may hold
        // only these two kinds.
        if (items.get(position) instanceof StreamItem) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            // compactLayout takes priority over the global layout mode; LISTA gives the large row,
            // any other mode the grid cell.
            if (compactLayout) {
                // Stream rows inflate with MainActivity.activeContext rather than the parent's
                // context, so that context must be set before the list is shown.
                itemView = LayoutInflater.from(MainActivity.activeContext).inflate(R.layout.canal_lista, parent, false);
            } else if (AppState.layoutMode == LayoutMode.LISTA) {
                itemView = LayoutInflater.from(MainActivity.activeContext).inflate(R.layout.canal_big, parent, false);
            } else {
                itemView = LayoutInflater.from(MainActivity.activeContext).inflate(R.layout.canal, parent, false);
            }
            holder = new StreamAdapter.StreamHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.categoria, parent, false);
            holder = new StreamAdapter.CategoryHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            final StreamItem item = (StreamItem) items.get(position);
            StreamHolder streamHolder = (StreamHolder) holder;
            // Only the row at position 0 shows the big poster; other rows hide it, which also
            // resets recycled holders.
            if (position > 0) {
                streamHolder.bigPosterView.setVisibility(View.GONE);
            } else {
                streamHolder.bigPosterView.setVisibility(View.VISIBLE);
            }
            // The holder keeps its own position and item, so the click listeners, set once at
            // creation, act on whatever item is bound now.
            streamHolder.position = position;
            streamHolder.item = item;
            streamHolder.imageUrl = item.image;
            streamHolder.url = item.url;
            streamHolder.streamId = item.id;

            streamHolder.titleView.setText(item.title);
            streamHolder.subtitleView.setText(item.subtitle);
            // An empty nextTitle hides the next-up line, otherwise it reads Siguiente: and the
            // title; nextTitle must not be null.
            if (item.nextTitle.equals("")) {
                streamHolder.nextView.setVisibility(View.GONE);
            } else {
                streamHolder.nextView.setVisibility(View.VISIBLE);
                streamHolder.nextView.setText("Siguiente: "+item.nextTitle);
            }

            // favoriteButton is null in layouts without btnFavoritos, so both branches check it.
            if (showIcons) {
                if (streamHolder.favoriteButton != null) {
                    if (item.favorite) {
                        streamHolder.favoriteButton.setImageResource(R.drawable.ic_favorite_orange_36dp);
                    } else {
                        streamHolder.favoriteButton.setImageResource(R.drawable.ic_favorite_black_36dp);
                    }
                    streamHolder.favoriteButton.setVisibility(View.VISIBLE);
                }
            } else if (streamHolder.favoriteButton != null) {
                streamHolder.favoriteButton.setVisibility(View.GONE);
            }

            // Rows without an image URL skip both loads; with one, the poster gets the item image
            // and the big poster a fixed image.
            if (!item.image.isEmpty()) {
                Picasso.get().load(item.image).into(streamHolder.posterView);

                Picasso.get().load("https://puu.sh/ASgLe/c1bd7d04b9.jpg").into(streamHolder.bigPosterView);
            }
        } else {
            HeaderItem item = (HeaderItem) items.get(position);
            CategoryHolder newHolder = (CategoryHolder) holder;
            newHolder.titleView.setText(item.title);
        }
    }

    /**
     * Example: with allItems [header, Alpha, Beta] and text "AL", items becomes [Alpha]. Headers
     * are left out, and an empty text keeps every stream but no headers.
     */
    public void filter(String searchText) {
        if (allItems.size() == 0) {
            allItems.addAll(items);
        }
        // Nothing here sets this back to false; from now on taps look up their position in the
        // full list.
        filtering = true;
        items.clear();
        String query = searchText.toLowerCase();
        for (Object object : allItems) {
            if (object instanceof StreamItem && ((StreamItem) object).title.toLowerCase().contains(query)) {
                items.add(object);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the index in the unfiltered list, headers counted, or 0 when the id is null or not
     * found; for example, in [header, A, B] the id of B gives 2.
     */
    public int findPosition(String streamId) {
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i) instanceof StreamItem && streamId != null
                    && streamId.equals(((StreamItem) allItems.get(i)).id)) {
                return i;
            }
        }
        return 0;
    }

    public class StreamHolder extends RecyclerView.ViewHolder {
        public int position;
        public String streamId;
        public StreamItem item;
        public String imageUrl;
        public String url;

        public ImageView posterView, favoriteButton, bigPosterView;
        public TextView titleView, subtitleView, nextView;

        public StreamHolder(final View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.textView1);
            subtitleView = (TextView) view.findViewById(R.id.textView2);
            nextView = (TextView) view.findViewById(R.id.textView3);
            posterView = (ImageView) view.findViewById(R.id.imageView1);
            favoriteButton = (ImageView) view.findViewById(R.id.btnFavoritos);
            bigPosterView = (ImageView) view.findViewById(R.id.big_image);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Filtered indices differ from the full list's, so the position passed to the
                    // player is taken from the full list.
                    if (getAdapter().filtering) {
                        position = getAdapter().findPosition(item.id);
                    }
                    // Assigns the adapter's field, since the holder is an inner class; a null
                    // session means playing on this device.
                    mCastSession = MainActivity.castSessionManager.getCurrentCastSession();
                    if (getAdapter().mCastSession == null) {
                        PlayerActivity.launch(view.getContext(), item.id,
                                item.url, item.title, item.image, item.group, position, 1);
                        // In compact layout the hosting activity, if any, is closed after the
                        // player starts.
                        if (compactLayout) {
                            if (activity != null)
                                activity.finish();
                        }
                    } else {
                        String mediaUrl = item.url;
                        // Links containing Network.domain get Network.query appended as the query
                        // string before casting.
                        if (mediaUrl.contains(Network.domain)) {
                            mediaUrl += "?" + Network.query;
                        }
                        getAdapter().castStream(item, mediaUrl, 0);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press acts as a tap on the favorite button when the row has one;
                    // otherwise the event is not consumed.
                    if (favoriteButton != null) {
                        favoriteButton.performClick();
                        return true;
                    }
                    return false;
                }
            });

            if (favoriteButton != null) {
                favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One full turn over 750 ms plays together with a 1.2x scale over 500 ms,
                        // both around the button's centre.
                        AnimationSet animSet = new AnimationSet(false);
                        RotateAnimation animRotate = new RotateAnimation(0.0f, 360.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animRotate.setDuration(750);
                        animRotate.setFillAfter(true);
                        ScaleAnimation animScale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animScale.setDuration(500);
                        animSet.addAnimation(animRotate);
                        animSet.addAnimation(animScale);

                        favoriteButton.startAnimation(animSet);
                        final ListaDatabase db = ListaDatabase.getInstance(MainActivity.activeContext);

                        // The flag, icon and table row change together: removing deletes the row
                        // matching lista_id and stream_id, and adding goes through addFavorite
                        // with the same key.
                        if (item.favorite) {
                            item.favorite = false;
                            favoriteButton.setImageResource(R.drawable.ic_favorite_black_36dp);
                            String listId = getAdapter().listId;
                            // For list "0" the key is the item id; for any other list it is the
                            // title.
                            String streamId = listId.equals("0") ? item.id : item.title;
                            db.database.delete("favoritos",
                                    "lista_id=? and stream_id=?",
                                    new String[]{listId, streamId});
                        } else {
                            item.favorite = true;
                            favoriteButton.setImageResource(R.drawable.ic_favorite_orange_36dp);
                            String listId = getAdapter().listId;
                            String streamId = listId.equals("0") ? item.id : item.title;
                            db.addFavorite(listId, streamId);
                        }

                        // A select_content analytics event with a fixed item name and category is
                        // logged on every toggle, in either direction.
                        Bundle bundle = new Bundle();
                        bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, "Facebook");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Botones");
                        FirebaseAnalytics.getInstance(MainActivity.activeContext).logEvent("select_content", bundle);


                    }
                });
            }

        }

        /**
         * Gives the listeners the enclosing adapter, whose fields they read at click time rather
         * than when the holder is created.
         */
        final StreamAdapter getAdapter() {
            return StreamAdapter.this;
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CategoryHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textView1);
        }
    }
    /**
     * Loads contentId on the Cast receiver as a live HLS stream, titled and illustrated from item,
     * with a cancelable progress dialog shown until the result arrives. attempt 0 allows one retry
     * and attempt 1 allows none. mCastSession must be non-null.
     */
    public void castStream(final StreamItem item,final String contentId, final int attempt) {
        final ProgressDialog dialog = ProgressDialog.show(MainActivity.activeContext,
                "Cast", "Enviando...", true);
        dialog.setCancelable(true);
        MediaMetadata mMetaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
        mMetaData.putString(MediaMetadata.KEY_TITLE,
                item.title);

        Uri uri = Uri.parse(item.image);

        WebImage image = new WebImage(uri, 0, 0);
        mMetaData.addImage(image);
        MediaInfo.Builder mMediaInfo = new MediaInfo.Builder(contentId);

        mMediaInfo.setStreamType(MediaInfo.STREAM_TYPE_LIVE);

        mMediaInfo.setContentType("application/x-mpegURL");
        mMediaInfo.setMetadata(mMetaData);

        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        // Without a remote media client nothing is sent; the dialog closes and no retry happens.
        if (remoteMediaClient == null) {
            dialog.dismiss();
            return;
        }

        // Playback starts automatically from position 0, and the callback closes the dialog
        // whatever the outcome.
        remoteMediaClient.load(mMediaInfo.build(), true, 0L).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaClient.MediaChannelResult result) {
                dialog.dismiss();
                // On success the expanded Cast controls open from activeContext.
                if (result.getStatus().isSuccess()) {
                    Context context = MainActivity.activeContext;
                    context.startActivity(new Intent(context, ExpandedControlsActivity.class));


                } else {
                    // Retry once, adding the query to links on our own domain
                    if (attempt == 0) {

                        // When called from a row tap, contentId already carries the query for such
                        // links, so the retry resends the same URL; passing 1 stops any further
                        // retry.
                        if (item.url.contains(Network.domain)) {
                            castStream(item, item.url + "?" + Network.query, 1);
                        } else {
                            castStream(item, item.url, 1);
                        }
                    }
                }
            }
        });
    }
}
