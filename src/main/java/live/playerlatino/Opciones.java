/*
 * Hosts the settings screen: the activity applies the stored theme, sets up the toolbar and puts
 * SettingsFragment into content_frame. The fragment binds its preferences to the "pref" file and
 * sets result code 2 whenever the theme or list order changes; a theme change also restarts the
 * screen so the new theme is applied.
 */
package live.playerlatino;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import ads.core.AppState;

import app.movies.DelegateActivity;

public class Opciones extends DelegateActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = this.getSharedPreferences("pref", Context.MODE_PRIVATE);
        AppState.applyTheme(prefs.getString("tema","0"), this);
        this.setContentView(R.layout.activity_opciones);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setToolbar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, new Opciones.SettingsFragment());
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case has no break, so it finishes and then also runs the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceManager preferenceManager = this.getPreferenceManager();
            // Naming the "pref" file before adding the preferences makes them read and write the
            // same file that onCreate reads the theme from.
            preferenceManager.setSharedPreferencesName("pref");
            final SharedPreferences preferences = preferenceManager.getSharedPreferences();
            this.addPreferencesFromResource(R.xml.pref_general);
            this.findPreference("tema").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The listener runs before the new value is stored, so this is the previous
                    // theme, defaulting to "0".
                    String old=preferences.getString("tema","0");
                    if (!old.equals(newValue)) {
                        // Result 2 tells the caller a setting changed; a new Opciones is started
                        // and this one finished so onCreate applies the new theme.
                        SettingsFragment.this.getActivity().setResult(2);
                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), Opciones.class));
                        SettingsFragment.this.getActivity().finish();
                    }
                    // Returning true lets the new value be saved, whether or not it changed.
                    return true;
                }
            });

            this.findPreference("ordenLista").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String old=preferences.getString("ordenLista","1");
                    // Unlike the theme, an order change only sets the result and keeps the screen
                    // open; "1" is the default.
                    if (!old.equals(newValue)) {
                        SettingsFragment.this.getActivity().setResult(2);
                    }
                    return true;
                }
            });
        }
    }

}
