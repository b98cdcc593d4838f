/*
 * Checks the Pro plan flow and ad gating. Choosing a plan in the Pro dialogs opens
 * EliminarPublicidad on a plans URL with a kept user code and the device id, and ads stay on until
 * StandInServer marks that code paid. Interstitials are requested with a unit string per place in
 * the app, and each is followed by a StartApp ad. The static helpers choose, openPlan and
 * launchPlayer are shared, and openPlan taps the Pro group and then two dialog entries in order.
 * Ad state is read from the ad and imdb preferences, the static request list of InterstitialAd and
 * the shown counter of StartAppAd, which the tests reset before use.
 */
package live.playerlatino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.movies.Network;

import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.List;

import live.playerlatino.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProAndAdsJobsTest extends AppTestSupport {

    /** Taps an entry of the latest single-choice dialog. */
    static void choose(int entry) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        waitUntil(() -> true);
    }

    /** Opens the plan chosen in Pro's dialogs and returns the plans page it loads. */
    static String openPlan(MainActivity main, int kind, int period) {
        // Two dialogs follow each other: the first choice sets the plan kind and the second the
        // period.
        SettingsJobsTest.tapGroup(main, "Pro (Sin anuncios)");
        choose(kind);
        choose(period);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EliminarPublicidad.class.getName(), intent.getComponent().getClassName());
        EliminarPublicidad page = Robolectric.buildActivity(EliminarPublicidad.class, intent).setup().get();
        // The code shown on the page must be the one at the end of the URL, followed by the device
        // id.
        String code = ((TextView) page.findViewById(R.id.textView4)).getText().toString();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&codigo=" + code + "&device=dev-7"));
        return url;
    }

    static PlayerActivity launchPlayer() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity.launch(from, "101", "http://cdn.streamhub.example/peliculas/101.mp4", "El Último Viaje", "", "", 0, 2);
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void planPagesCarryKeptUserCodeAndAdsStopOnlyWhenServicePaid() {
        // ANDROID_ID is set so that every plan URL ends with device=dev-7.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
        SettingsJobsTest.pref().edit().putInt("mensaje_id", 2).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kind 0 with period entry 2 gives tipo=2 and periodo=6, and kind 1 with entry 0 gives
        // tipo=1 and periodo=1, so dialog positions are mapped to URL values. The user code is
        // five characters, is stored in user_code, and is reused for the second plan.
        String discount = openPlan(main, 0, 2);
        String code = SettingsJobsTest.pref().getString("user_code", "");
        assertEquals(5, code.length());
        assertEquals(StandInServer.PLANS_URL + "?tipo=2&periodo=6&codigo=" + code + "&device=dev-7", discount);
        assertTrue(openPlan(main, 1, 0).startsWith(StandInServer.PLANS_URL + "?tipo=1&periodo=1&codigo=" + code + "&"));

        // With ok set, a new start calls load/ with the user code and stores ad=true while the
        // code is unpaid.
        SettingsJobsTest.pref().edit().putBoolean("ok", true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> SettingsJobsTest.pref().contains("ad"));
        assertTrue(SettingsJobsTest.pref().getBoolean("ad", false));
        assertTrue(StandInServer.requests().toString().contains("GET " + StandInServer.BASE_URL + "load/" + code + "?"));

        // Once the server marks the code paid, the next start stores ad=false and StartAppSDK
        // stops returning ads. Launching the player then requests no interstitial at all.
        StandInServer.markPaid(code);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> !SettingsJobsTest.pref().getBoolean("ad", true));
        assertFalse(StartAppSDK.returnAds);
        InterstitialAd.requests.clear();
        launchPlayer();
        assertEquals(List.of(), InterstitialAd.requests);
    }

    @Test
    public void interstitialsAskAdServiceAndFallBackToStartApp() {
        SettingsJobsTest.pref().edit().putBoolean("ok", true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> SettingsJobsTest.pref().contains("imdb"));
        InterstitialAd.requests.clear();
        StartAppAd.shown = 0;
        PlayerActivity.landscapeLock = false;
        // Launching the player requests one interstitial with the full-screen unit string, and a
        // StartApp ad is shown after it.
        launchPlayer();
        assertEquals(List.of(RuntimeEnvironment.getApplication().getString(R.string.interstitial_full_screen)), InterstitialAd.requests);
        waitUntil(() -> StartAppAd.shown == 1);

        Intent movie = new Intent(RuntimeEnvironment.getApplication(), PeliculaActivity.class).putExtra("id", "103")
                .putExtra("nombre", "Sombras del Pasado").putExtra("imagen", "http://puu.sh/maUKo/8e150a92a0.png").putExtra("imdb", "552");
        PeliculaActivity page = Robolectric.buildActivity(PeliculaActivity.class, movie).setup().get();
        waitUntil(() -> page.infoFragment != null && page.infoFragment.getView() != null);
        // The download button requests a second interstitial with its own unit string and leads to
        // a second StartApp ad.
        page.infoFragment.getView().findViewById(R.id.btnDescargar).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.btn_download), InterstitialAd.requests.get(1));
        waitUntil(() -> StartAppAd.shown == 2);

        // the service unreachable at load/: the interstitial is still asked for
        String baseUrl = Network.baseUrl;
        // baseUrl and domain are static, so they are restored in finally even when the wait fails.
        // The third request must then use the interstitial_down string.
        String domain = Network.domain;
        try {
            Network.domain = "unreachable.invalid";
            Network.baseUrl = "http://unreachable.invalid/app/";
            Robolectric.buildActivity(MainActivity.class).setup();
            waitUntil(() -> InterstitialAd.requests.size() == 3);
        } finally {
            Network.baseUrl = baseUrl;
            Network.domain = domain;
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.interstitial_down), InterstitialAd.requests.get(2));
    }
}
