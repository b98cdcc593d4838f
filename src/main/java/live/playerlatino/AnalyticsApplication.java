package live.playerlatino;

import android.app.Application;

public class AnalyticsApplication extends Application {
}
