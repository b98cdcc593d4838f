package live.playerlatino;

import android.app.Application;

import ads.core.AppState;

public class AnalyticsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // NotificacionesService can run in a process where MainActivity never started
        AppState.prefs = getSharedPreferences("pref", 0);
    }
}
