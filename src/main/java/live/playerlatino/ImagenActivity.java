/*
 * Shows one image, loaded from a URL with Picasso, with no action bar and an optional title; start
 * packs both values into the launching intent.
 */
package live.playerlatino;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class ImagenActivity extends AppCompatActivity {

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ImagenActivity.class);
        intent.putExtra("titulo", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagen);
        ImageView imagen = (ImageView) findViewById(R.id.imagen);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        getSupportActionBar().hide();
        String tit=getIntent().getStringExtra("titulo");
        String url=getIntent().getStringExtra("url");

        // The title extra must be non-null; an empty title hides the TextView instead of showing a
        // blank line.
        if (tit.isEmpty()) {
            titulo.setVisibility(View.GONE);
        } else {
            titulo.setText(tit);
        }
        // Passing a null callback means load success or failure is not reported.
        Picasso.get().load(url).into(imagen, null);
    }

}
