/*
 * Binds a list of Movie objects to RecyclerView rows, and picks a list or grid row layout from the
 * global AppState.layoutMode each time a holder is created. filter narrows the shown rows by title
 * and keeps the unfiltered movies in fullList. Tapping a row opens PeliculaActivity for the movie
 * most recently bound to that holder. The adapter keeps the same List object its caller passed in,
 * so filtering changes the caller's list as well.
 */
package app.movies;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ads.core.AppState;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import live.playerlatino.PeliculaActivity;
import live.playerlatino.R;

public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the rows on screen. It is the caller's own List object, so changes made here or by
     * the caller are seen by both.
     */
    public List<Movie> items;
    /**
     * Copy of items taken by the first filter call; it stays empty until then.
     */
    public List<Movie> fullList = new ArrayList<>();

    public MovieAdapter(List<Movie> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;

        // The mode is read only when a holder is inflated, so a mode change affects only holders
        // created after it. Recycled holders keep their old layout.
        if (AppState.layoutMode == LayoutMode.LISTA) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pelicula_lista, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pelicula, viewGroup, false);
        }

        return new MovieViewHolder(v);
    }

    public void filter(String s) {
        // fullList is filled only while it is empty, so every later filter searches the movies
        // that were present at the first call. If items was empty at that point, the copy is tried
        // again on the next call.
        if (this.fullList.size() == 0) {
            this.fullList.addAll(this.items);
        }

        this.items.clear();
        // Matching is a case-insensitive substring test. An empty query matches every title and so
        // restores the whole copy. A null query throws NullPointerException.
        String lowercaseQuery = s.toLowerCase();

        for (Movie movie : this.fullList) {
            if (movie.title.toLowerCase().contains(lowercaseQuery)) {
                this.items.add(movie);
            }
        }

        // The whole list is rebound because rows may have been removed or added at any position.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // position indexes the current, possibly filtered, items list.
        Movie movie = items.get(position);

        // The cast holds because onCreateViewHolder only ever creates MovieViewHolder instances.
        MovieViewHolder movieViewHolder = (MovieViewHolder) viewHolder;
        movieViewHolder.movie = movie;
        movieViewHolder.posterUrl = movie.posterUrl;
        movieViewHolder.imageUrl = movie.imageUrl;
        movieViewHolder.movieId = movie.movieId;
        movieViewHolder.titleView.setText(movie.title);
        // setSelected(true) is what makes a TextView with marquee ellipsizing scroll, if the
        // layout uses that mode.
        movieViewHolder.titleView.setSelected(true);
        // Runtime and year are joined with one space, so an empty runtime leaves a leading space.
        movieViewHolder.subtitleView.setText(movie.runtime + " " + movie.releaseYear);

        // The grid and list layouts may differ in having textView3, so a null view is expected. A
        // rating of "0" shows no rating.
        if (movieViewHolder.ratingView != null) {
            movieViewHolder.ratingView.setText(movie.rating.equals("0") ? "" : movie.rating);
        }

        // Picasso loads the poster asynchronously. A new request on a recycled ImageView replaces
        // the earlier request for that view.
        Picasso.get().load(movie.posterUrl).into(movieViewHolder.posterView);
    }

    /**
     * Holds the row views and the Movie last bound to the row. The url and id fields are copies of
     * that movie's values, set in onBindViewHolder.
     */
    public class MovieViewHolder extends RecyclerView.ViewHolder {
        public Movie movie;
        public String posterUrl;
        public String imageUrl;
        public String movieId;

        public TextView titleView;
        public TextView subtitleView;
        public ImageView posterView;
        public TextView ratingView;

        public MovieViewHolder(View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.textView1);
            this.subtitleView = itemView.findViewById(R.id.textView2);
            // This is null in row layouts without textView3, and onBindViewHolder checks for that.
            this.ratingView = itemView.findViewById(R.id.textView3);
            this.posterView = itemView.findViewById(R.id.imageView1);

            // The listener reads movie at click time, so a recycled holder opens whichever movie
            // was bound to it last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PeliculaActivity.start(v.getContext(), MovieViewHolder.this.movie.movieId, MovieViewHolder.this.movie.title, MovieViewHolder.this.movie.posterUrl, MovieViewHolder.this.movie.details);
                }
            });
        }
    }
}
