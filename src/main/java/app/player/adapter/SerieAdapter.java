/*
 * Lists series in a RecyclerView, as simple list rows or poster cards depending on the global
 * AppState.layoutMode, and supports name search through filter. Each holder remembers the Serie
 * bound last. A tap opens SerieActivity with that series' id, poster, backdrop, name and a type of
 * 2.
 */
package app.player.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ads.core.AppState;
import com.squareup.picasso.Picasso;

import app.movies.LayoutMode;

import java.util.ArrayList;
import java.util.List;

import app.movies.model.Serie;
import live.playerlatino.R;
import live.playerlatino.SerieActivity;

public class SerieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Copy of all series taken on the first filter call; it stays empty until then.
     */
    public List<Serie> fullList = new ArrayList<>();
    public List<Serie> items;

    public SerieAdapter(List<Serie> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // Checked when each holder is created, so changing layoutMode only affects holders created
        // afterwards.
        if(AppState.layoutMode == LayoutMode.LISTA){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_simple, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pelicula, parent, false);
        }
        return new SerieHolder(v);
    }

    public void filter(String nombre){

        // The snapshot happens once; if items was empty at that point, the check repeats on the
        // next call.
        if( fullList.size() == 0){
            fullList.addAll(items);
        }

        // items is the constructor's list object, so clearing and refilling it changes the
        // caller's list too.
        items.clear();
        nombre = nombre.toLowerCase();

        // Case-insensitive substring match: "mar" keeps "Mares" and "El Mar"; an empty query keeps
        // every series.
        for(Serie serie : fullList){
            if(serie.name.toLowerCase().contains(nombre)){
                items.add(serie);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Serie serie = items.get(position);
        SerieHolder viewHolder = (SerieHolder) holder;
        viewHolder.serie = serie;
        viewHolder.titleView.setText(serie.name);
        viewHolder.titleView.setSelected(true);
        // Null when the inflated layout has no textView2, so the subtitle is skipped then.
        if(viewHolder.subtitleView != null) {
            viewHolder.subtitleView.setText(serie.subtitle);
        }

        Picasso.get().load(serie.poster).into(viewHolder.posterView);
    }


    public class SerieHolder extends RecyclerView.ViewHolder {

        public Serie serie;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView posterView;

        public SerieHolder(View v) {

            super(v);

            titleView = (TextView) v.findViewById(R.id.textView1);
            subtitleView = (TextView) v.findViewById(R.id.textView2);
            posterView = (ImageView) v.findViewById(R.id.imageView1);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(v.getContext(), SerieActivity.class);
                    intent.putExtra("id", serie.id);
                    intent.putExtra("poster", serie.poster);
                    intent.putExtra("backdrop", serie.backdrop);
                    intent.putExtra("nombre", serie.name);
                    intent.putExtra("tipo", 2);
                    v.getContext().startActivity(intent);
                }


            });

        }
    }
}
