package ads.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.TypedValue;

import app.movies.ContentType;
import app.movies.LayoutMode;

import live.playerlatino.MainActivity;
import live.playerlatino.R;

/**
 * Shared state of the app: the layout mode (pref "modo"), the content on screen, the "pref"
 * preferences, and the 12 themes.
 */
public class AppState {
    public static LayoutMode layoutMode;
    public static ContentType contentType;
    public static SharedPreferences prefs;

    // In the order of the "Temas" menu and of the "tema" setting ("0".."11")
    private static final int[] THEMES = {
            R.style.Principal,
            R.style.Verde,
            R.style.Naranja,
            R.style.Azul,
            R.style.Turquesa,
            R.style.Rosa,
            R.style.Teal,
            R.style.Cafe,
            R.style.Morado,
            R.style.Amarillo,
            R.style.Rojo,
            R.style.Negro
    };

    public static void setLayoutMode(LayoutMode mode) {
        layoutMode = mode;
        prefs.edit().putString("modo", mode == LayoutMode.LISTA ? "lista" : "grid").apply();
    }

    public static void applyTheme(String tema, Activity activity) {
        activity.setTheme(THEMES[Integer.parseInt(tema)]);
        TypedValue accent = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        MainActivity.accentColor = String.format("#%06x", accent.data & 0xffffff);
    }
}
