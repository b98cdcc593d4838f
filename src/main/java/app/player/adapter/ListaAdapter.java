/*
 * Shows the saved playlists in a RecyclerView, each row with a name, subtitle, fixed icon and a
 * radio button marking the default list. A tap returns the chosen Lista to the calling activity as
 * result 100 and finishes it. A long press opens a dialog to make the list the default or delete
 * it, and tapping the radio button also makes it the default. Making a default writes it to
 * ListaDatabase, sets each Lista's active flag by whether its title matches, and redraws.
 * Lista.title serves as the list's key in the database and in these comparisons, while poster and
 * id are what the row displays.
 */
package app.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.movies.db.ListaDatabase;
import live.playerlatino.R;
import live.playerlatino.model.Lista;

public class ListaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Lista> listas;

    public Activity activity;

    public ListaAdapter(List<Lista> listas, Activity activity){

        this.listas = listas;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return listas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista, parent, false);
        return new ListaHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Lista lista = listas.get(position);
        ListaHolder viewHolder = (ListaHolder) holder;
        viewHolder.lista = lista;
        // The name shows poster and the subtitle shows id; title is kept only as the key.
        viewHolder.nameView.setText(lista.poster);
        viewHolder.subtitleView.setText(lista.id);
        viewHolder.iconView.setImageResource(R.drawable.m3u_icon);
        // The radio state mirrors active, so it is correct after notifyDataSetChanged redraws
        // rows.
        viewHolder.radioButton.setChecked(lista.active);
    }


    public class ListaHolder extends RecyclerView.ViewHolder{

        public Lista lista;
        public TextView nameView;
        public TextView subtitleView;
        public ImageView iconView;
        public RadioButton radioButton;

        public ListaHolder(View itemView) {

            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textView1);
            subtitleView = (TextView) itemView.findViewById(R.id.textView2);
            iconView = (ImageView) itemView.findViewById(R.id.imageView1);
            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both branches put the same extras and result, so the main list ("0") and any
                    // other list are returned the same way.
                    if(lista.title.equals("0")){
                        Intent intent = activity.getIntent();
                        intent.putExtra("guardar", false);
                        intent.putExtra("lista", lista);
                        // 100 is the result code the caller must check; "guardar" false goes with
                        // the chosen Lista.
                        activity.setResult(100,intent);
                        activity.finish();
                    } else {
                        Intent intent = activity.getIntent();
                        intent.putExtra("guardar", false);
                        intent.putExtra("lista", lista);
                        activity.setResult(100,intent);
                        activity.finish();
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    // Positive button: make this list the default one
                    builder.setPositiveButton("Usar por defecto", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Persists the default first, then mirrors it in memory: every entry's
                            // active flag becomes whether its title equals this one. Example:
                            // picking title "3" from lists "0", "3", "5" leaves only "3" active.
                            ListaDatabase.getInstance(activity).setDefault(lista.title);
                            lista.active = true;
                            for(Lista listaC : listas){
                                listaC.active = listaC.title.equals(lista.title);
                            }
                            notifyDataSetChanged();
                            // Picking the main list, title "0", also sets listaPrincipal in the
                            // "pref" preferences; picking another list leaves that flag as it is.
                            if(lista.title.equals("0")){
                                activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("listaPrincipal", true).apply();
                            }

                            Toast.makeText(activity, "Ahora : " + lista.poster + " es la lista predeterminada.", Toast.LENGTH_LONG).show();
                        }
                    });

                    // Negative button: delete the list
                    builder.setNegativeButton("Eliminar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Deletes the row whose lista_id equals title, then drops the same
                            // object from the shown list and redraws.
                            ListaDatabase.getInstance(activity).database.delete("listas", "lista_id=?", new String[]{lista.title});
                            listas.remove(lista);
                            notifyDataSetChanged();
                        }
                    });

                    builder.setTitle("Que deseas hacer con esta lista?");
                    AlertDialog dialog = builder.create();
                    // Shown first because getButton returns null until the dialog has been created
                    // and shown.
                    dialog.show();
                    // The main list cannot be deleted
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!lista.id.equals("http://streams.example"));

                    // Consumed, so lifting the finger does not also pick the list.
                    return true;
                }
            });

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same steps as the dialog's "Usar por defecto" action, run directly from the
                    // radio button without asking.
                    ListaDatabase.getInstance(activity).setDefault(lista.title);
                    lista.active = true;
                    for(Lista listaC : listas){
                        listaC.active = listaC.title.equals(lista.title);
                    }
                    notifyDataSetChanged();
                    if(lista.title.equals("0")){
                        activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("listaPrincipal", true).apply();
                    }
                    Toast.makeText(activity, "Ahora : " + lista.poster + " es la lista predeterminada.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
