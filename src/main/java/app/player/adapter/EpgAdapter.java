/*
 * Fills a ListView with programme-guide rows, each showing an hour and a programme name, with the
 * hour tinted in the app's accent colour. Rows are reused through convertView, and getItem and
 * getItemId both hand back the position itself.
 */
package app.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.movies.model.EpgItem;
import live.playerlatino.MainActivity;
import live.playerlatino.R;

public class EpgAdapter extends BaseAdapter {

    public List<EpgItem> items;

    public LayoutInflater inflater;

    public EpgAdapter(Context context, List<EpgItem> items){
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // items must not be null here, since size() is called without a check.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if(view == null)
        {
            view = inflater.inflate(R.layout.epg_item, null);
        }
        EpgItem item = items.get(position);

        if(item != null) {

            TextView hour = (TextView) view.findViewById(R.id.hora);
            TextView program = (TextView) view.findViewById(R.id.programa);


            hour.setText(item.hour);
            program.setText(item.program);

            // MainActivity.accentColor must be a string Color.parseColor accepts, such as
            // "#FF9800", or this throws IllegalArgumentException.
            hour.setTextColor(Color.parseColor(MainActivity.accentColor));
        }
        return view;
    }
}
