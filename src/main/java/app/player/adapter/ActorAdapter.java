/*
 * Shows a list of actors in a RecyclerView, one inflated actor row per entry with name, character
 * and a photo loaded by Picasso. onCreateViewHolder builds an ActorHolder that finds its views and
 * wires the photo click once. onBindViewHolder then stores the current Actor in the holder and
 * fills the views. The click handler reads that stored Actor, so it opens ImagenActivity for
 * whichever actor the recycled row shows now.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.movies.model.Actor;
import live.playerlatino.ImagenActivity;
import live.playerlatino.PeliculaActivity;
import live.playerlatino.R;

public class ActorAdapter extends RecyclerView.Adapter {

    public List<Actor> items = new ArrayList<>();

    /**
     * The list is kept by reference, not copied; a null list is allowed and shows as zero rows.
     */
    public ActorAdapter(List<Actor> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if(items == null){
            return  0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActorHolder viewHolder = (ActorHolder) holder;
        // Stored before the views are filled because the photo click listener reads item later.
        viewHolder.item = items.get(position);
        viewHolder.nameView.setText(viewHolder.item.name);
        viewHolder.characterView.setText(viewHolder.item.character);
        Picasso.get().load(viewHolder.item.photoUrl).into(viewHolder.photoView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.actor, parent, false);
        return new ActorHolder(view);
    }

    public class ActorHolder extends RecyclerView.ViewHolder {
        public Actor item;
        public TextView nameView;
        public TextView characterView;
        public ImageView photoView;

        public ActorHolder(View itemView) {

            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.nombre);
            characterView = (TextView) itemView.findViewById(R.id.personaje);
            photoView = (ImageView) itemView.findViewById(R.id.foto);

            // Opens the photo in a larger size
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every "w92" in the URL becomes "w500"; a URL without it is passed on
                    // unchanged.
                    ImagenActivity.start(PeliculaActivity.appContext, item.name, item.photoUrl.replace("w92", "w500"));
                }
            });
        }
    }
}
