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

import app.movies.database.ListaDatabase;

import c.b.b.c.e.l.h;
import ads.core.mt1;
import c.e.a.u;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import live.playerlatino.MainActivity;
import live.playerlatino.PlayerActivity;
import live.playerlatino.R;
import live.playerlatino.cast.ExpandedControlsActivity;

public class StreamAdapter extends RecyclerView.f_2<RecyclerView.b0> {
    public c.b.b.c.d.c.c_2 mCastSession;
    public final Activity activity;
    public List<Object> items;
    public List<Object> allItems = new ArrayList<>();
    public boolean showIcons = true;
    public boolean filtering = false;
    public String listId = "0";
    public boolean compactLayout = false;

    public StreamAdapter(List<Object> items) {
        this.items = items;
        activity = null;
    }

    public StreamAdapter(Activity activity, List<Object> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public int b(int position) {
        if (items.get(position) instanceof StreamItem) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.b0 b(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.b0 holder;
        if (viewType == 1) {
            if (compactLayout) {
                itemView = LayoutInflater.from(MainActivity.activeContext).inflate(R.layout.canal_lista, parent, false);
            } else if (mt1.b_4 == LayoutMode.LISTA) {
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
    public void b(RecyclerView.b0 holder, final int position) {
        if (holder.f == 1) {
            final StreamItem item = (StreamItem) items.get(position);
            StreamHolder streamHolder = (StreamHolder) holder;
            if (position > 0) {
                streamHolder.bigPosterView.setVisibility(View.GONE);
            }
            streamHolder.position = position;
            streamHolder.item = item;
            streamHolder.imageUrl = item.image;
            streamHolder.url = item.url;
            streamHolder.streamId = item.id;

            streamHolder.titleView.setText(item.title);
            streamHolder.subtitleView.setText(item.subtitle);
            if (item.nextTitle.equals("")) {
                streamHolder.nextView.setVisibility(View.GONE);
            } else {
                streamHolder.nextView.setVisibility(View.VISIBLE);
                streamHolder.nextView.setText("Siguiente: "+item.nextTitle);
            }

            if (showIcons) {
                if (streamHolder.favoriteButton != null) {
                    if (item.favorite) {
                        streamHolder.favoriteButton.setImageResource(R.drawable.ic_favorite_orange_36dp);
                    } else {
                        streamHolder.favoriteButton.setImageResource(R.drawable.ic_favorite_black_36dp);
                    }
                    streamHolder.favoriteButton.setVisibility(View.VISIBLE);
                }
            } else {
                streamHolder.favoriteButton.setVisibility(View.GONE);
            }

            if (!item.image.isEmpty()) {
                u.a().a(item.image).a(streamHolder.posterView, null);

                u.a().a("https://puu.sh/ASgLe/c1bd7d04b9.jpg").a(streamHolder.bigPosterView,null);
            }
        } else {
            HeaderItem item = (HeaderItem) items.get(position);
            CategoryHolder newHolder = (CategoryHolder) holder;
            newHolder.titleView.setText(item.title);
        }
    }

    public void filter(String searchText) {
        if (allItems.size() == 0) {
            allItems.addAll(items);
        }
        filtering = true;
        items.clear();
        String query = searchText.toLowerCase();
        for (Object object : allItems) {
            if (object instanceof StreamItem && ((StreamItem) object).title.toLowerCase().contains(query)) {
                items.add(object);
            }
        }
        a_5.a();
    }

    public int findPosition(String streamId) {
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i) instanceof StreamItem && streamId != null
                    && streamId.equals(((StreamItem) allItems.get(i)).id)) {
                return i;
            }
        }
        return 0;
    }

    public class StreamHolder extends RecyclerView.b0 {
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
                    if (getAdapter().filtering) {
                        position = getAdapter().findPosition(item.id);
                    }
                    mCastSession = MainActivity.castContext.a();
                    if (getAdapter().mCastSession == null) {
                        PlayerActivity.launch(view.getContext(), item.id,
                                item.url, item.title, item.image, item.group, position, 1);
                        if (compactLayout) {
                            if (activity != null)
                                activity.finish();
                        }
                    } else {
                        String mediaUrl = item.url;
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

                        if (item.favorite) {
                            item.favorite = false;
                            favoriteButton.setImageResource(R.drawable.ic_favorite_black_36dp);
                            String listId = getAdapter().listId;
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

                        Bundle bundle = new Bundle();
                        bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, "Facebook");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Botones");
                        FirebaseAnalytics.getInstance(activity).a("select_content", bundle);


                    }
                });
            }

        }

        final StreamAdapter getAdapter() {
            return StreamAdapter.this;
        }
    }

    public class CategoryHolder extends RecyclerView.b0 {
        public TextView titleView;

        public CategoryHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textView1);
        }
    }
    public void castStream(final StreamItem item,final String contentId, final int attempt) {
        final ProgressDialog dialog = ProgressDialog.show(MainActivity.activeContext,
                "Cast", "Enviando...", true);
        dialog.setCancelable(true);
        MediaMetadata mMetaData = new MediaMetadata(2);
        mMetaData.a("com.google.android.gms.cast.metadata.TITLE",
                item.title);

        Uri uri = Uri.parse(item.image);

        WebImage image = new WebImage(uri, 0, 0);
        mMetaData.a.add(image);
        MediaInfo mMediaInfo = new MediaInfo(contentId, -1, null, null, -1L, null, null, null, null, null, null, null, -1L);
        if (contentId == null) {
            throw new IllegalArgumentException("contentID cannot be null");
        }

        mMediaInfo.e(2);

        mMediaInfo.c_4 = "application/x-mpegURL";
        mMediaInfo.d = mMetaData;

        c.b.b.c.d.c.s.c_2 remoteMediaClient = mCastSession.e();
        if (remoteMediaClient == null) {
            return;
        }

        remoteMediaClient.a(mMediaInfo, true, 0L).a(new c.b.b.c.e.l.i() {
            @Override
            public void a(h result) {
                dialog.dismiss();
                if (result.a().f()) {
                    Context context = MainActivity.activeContext;
                    context.startActivity(new Intent(context, ExpandedControlsActivity.class));


                } else {
                    // Retry once, adding the query to links on our own domain
                    if (attempt == 0) {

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
