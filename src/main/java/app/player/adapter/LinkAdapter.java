/*
 * Lists the playable links of a movie, each row showing one Enlace's quality text and a language
 * flag image. It uses the classic ViewHolder pattern with the holder stored in the view's tag. It
 * reaches the inflater and adapter context through the static PeliculaActivity.appContext, which
 * must hold an Activity by the time rows are built.
 */
package app.player.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import live.playerlatino.PeliculaActivity;
import live.playerlatino.R;
import live.playerlatino.model.Enlace;

public class LinkAdapter extends ArrayAdapter<Enlace> {

    public List<Enlace> links = new ArrayList<>();

    public LinkAdapter(List<Enlace> items) {

        // The same list is handed to ArrayAdapter and kept in links, so both see the same entries.
        super(PeliculaActivity.appContext, R.layout.enlace, items);
        links = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinkHolder viewHolder;

        if(convertView == null){
            //inflate the layout
            LayoutInflater inflater = ((Activity) PeliculaActivity.appContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.enlace, null);

            // well set up the ViewHolder
            viewHolder = new LinkHolder();
            viewHolder.qualityView = (TextView) convertView.findViewById(R.id.calidad);
            viewHolder.flagView = (ImageView) convertView.findViewById(R.id.lenguaje);

            // store the holder with the view.
            convertView.setTag(viewHolder);
        }else{
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            viewHolder = (LinkHolder) convertView.getTag();
        }
        viewHolder.link = links.get(position);
        // A "urls" entry of pelicula/ID is [link, quality, language]: Enlace keeps them as
        // label, url and server.
        viewHolder.qualityView.setText(viewHolder.link.url);

        // The flag is chosen by exact, case-sensitive match on server: "Latino" and "Español" each
        // get their own image, and any other value falls to the third one.
        if(viewHolder.link.server.equals("Latino")){
           Picasso.get().load("http://puu.sh/qlf8z/d12e34aa74.png").into(viewHolder.flagView);
        } else if(viewHolder.link.server.equals("Español")){
            Picasso.get().load("http://puu.sh/qljfQ/53fe53d544.png").into(viewHolder.flagView);
        } else {
            Picasso.get().load("http://puu.sh/qljf6/c85d0d8cf4.png").into(viewHolder.flagView);
        }
        return convertView;
    }

    public static class LinkHolder {
        public Enlace link;
        public TextView qualityView;
        public ImageView flagView;
    }
}
