/*
 * Shows a row of captured images from a list of URL strings, each loaded by Picasso into an
 * inflated captura view. The holder keeps the URL bound last. Tapping the image opens
 * ImagenActivity with an empty title and that URL, after the "w92" to "w500" swap.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import live.playerlatino.ImagenActivity;
import live.playerlatino.PeliculaActivity;
import live.playerlatino.R;

public class CaptureAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by the constructor's argument; it may be null, in which case getItemCount reports
     * zero rows.
     */
    public List<String> items = new ArrayList<>();

    public CaptureAdapter(List<String> items){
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

        CaptureHolder viewHolder = (CaptureHolder) holder;
        // The URL is saved in the holder so the click listener opens the image this row currently
        // shows, not the one it was created for.
        viewHolder.url = items.get(position);
        Picasso.get().load(viewHolder.url).into(viewHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.captura, parent, false);
        return new CaptureHolder(view);
    }

    public class CaptureHolder extends  RecyclerView.ViewHolder {

        public ImageView imageView;
        public String url;

        public CaptureHolder(View itemView) {

            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.captura);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagenActivity.start(PeliculaActivity.appContext, "", url.replace("w92", "w500"));
                }
            });
        }
    }
}
