package live.playerlatino;

import android.app.Application;

import ads.core.mt1;

public class AnalyticsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // NotificacionesService can run in a process where MainActivity never started
        mt1.d_4 = getSharedPreferences("pref", 0);
    }
}
