/*
 * Shows the stored lists from ListaDatabase in a RecyclerView and lets the user add one through a
 * dialog. A new list is not saved in this class: the dialog puts it, with "guardar" set, into the
 * result intent under code 100 and finishes. When the "ok" preference is true, a "PL Pro" entry is
 * placed first. Pressing back always opens MainActivity.
 */
package live.playerlatino;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ads.core.AppState;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.player.adapter.ListaAdapter;
import app.movies.db.ListaDatabase;
import app.movies.Network;

import java.util.ArrayList;

import live.playerlatino.model.Lista;

public class ListasActivity extends AppCompatActivity{

    /**
     * Static entry point that just shows the add dialog on the given activity.
     */
    public static void openAddListDialog(ListasActivity listasActivity) {
        listasActivity.showAddListDialog();
    }

    public final void showAddListDialog(){

        // One params object with margins of 10, 20, 10 and 10 is shared by both fields.
        TableLayout.LayoutParams tableRowParams =
                new TableLayout.LayoutParams();

        int leftMargin=10;
        int topMargin=20;
        int rightMargin=10;
        int bottomMargin=10;
        tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText titulo = new EditText(this);
        titulo.setHint("Título (No obligatorio)");
        titulo.setLayoutParams(tableRowParams);
        linearLayout.addView(titulo);
        final EditText url= new EditText(this);
        url.setHint("URL (Obligatorio)");
        url.setLayoutParams(tableRowParams);
        url.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        linearLayout.addView(url);

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only a non-empty URL returns a result; with an empty URL the dialog closes and
                // the activity stays open. The title may be empty.
                if (!url.getText().toString().isEmpty()) {
                    // Reuses the launching intent, so the result carries its original extras along
                    // with "guardar" and "lista".
                    Intent intent=getIntent();
                    intent.putExtra("guardar",true);
                    intent.putExtra("lista",new Lista("",titulo.getText().toString(),url.getText().toString(),false));
                    setResult(100,intent);
                    finish();
                }

            }
        });
        builder.setTitle("Ingresa los datos");
        builder.setView(linearLayout);
        builder.create().show();

    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity explicitly before finishing rather than just popping this
        // screen.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = ListasActivity.this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        SharedPreferences prefs = this.getSharedPreferences(
                "pref", Context.MODE_PRIVATE);
        // The theme is applied before setContentView so the layout is inflated with it; "0" is
        // used when no theme is stored.
        AppState.applyTheme(prefs.getString("tema", "0"), this);
        setContentView(R.layout.activity_listas);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no network the screen is still built below, and the dialog's Ok closes it.
        if (Network.isNetworkDown(this)) {
            AlertDialog.Builder builder=new AlertDialog.Builder(ListasActivity.this);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setTitle("Es necesario tener conexion a internet");
            builder.create().show();
        }

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);

        ListaAdapter listaAdapter;

        ArrayList<Lista> listasArray= ListaDatabase.getInstance(this).getListas();
        listaAdapter = new ListaAdapter(listasArray,this);
        rv.setAdapter(listaAdapter);
        SharedPreferences preferences=getSharedPreferences("pref",MODE_PRIVATE);
        preferences.getBoolean("listaPrincipal",false);
        boolean elegida=false;

        // elegida becomes true as soon as any stored list has active set; it decides the flag
        // given to the PL Pro entry.
        for(Lista lista:listasArray) {
            if (lista.active) {
                elegida =true;
                break;
            }
        }

        if (preferences.getBoolean("ok",false)) {
            // Inserted at index 0 after the adapter was created; notifyDataSetChanged below
            // refreshes the view to show it.
            listasArray.add(0, new Lista("0", "PL Pro", "PL Pro", !elegida));
        }
        listaAdapter.notifyDataSetChanged();
        rv.setFocusable(true);
        rv.requestFocus();

        // Callers can ask, via the "agregar" extra, for the add dialog to open at once, and via
        // "noPredeterminada" for a reminder to pick a default list.
        boolean agregar=getIntent().getBooleanExtra("agregar",false);
        if (agregar) {
            showAddListDialog();
        }
        boolean noElegida=getIntent().getBooleanExtra("noPredeterminada",false);
        if (noElegida) {
            Toast.makeText(this, "Necesitas elegir una lista por defecto", Toast.LENGTH_LONG).show();
        }

        FloatingActionButton fab=(FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddListDialog(ListasActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_listas, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up finishes and returns false without going through the superclass.
        if (id==android.R.id.home ) {
            finish();
            return false;
        }
        // The add item opens the dialog and then still falls through to the superclass call.
        if (id == R.id.action_agregar) {
            showAddListDialog();
        }

        return super.onOptionsItemSelected(item);
    }
}
