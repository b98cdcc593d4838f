/*
 * Drives NotificacionesService and MainActivity under Robolectric to check how pushed messages and
 * intent extras steer the app. A push is posted only once "notificaciones_general" is set, and its
 * notification reopens MainActivity carrying the msg_ extras. The ids in msg_1, msg_2 and msg_3
 * open the player, movie or series page with the matching name. A msg_4 text message shows a
 * dialog whose button opens its link, and a newer version reported by StandInServer leads to an
 * update dialog, an APK download and an install intent. The static helpers wait for the
 * asynchronous start or dialog before reading it.
 */
package live.playerlatino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.List;

import live.playerlatino.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest extends AppTestSupport {

    /**
     * Waits until MainActivity has started another activity, then pops that intent. With a null
     * type any started activity is accepted; otherwise its component class must equal type.
     */
    static Intent nextStarted(MainActivity main, Class<?> type) {
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (type != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /** MainActivity as the service's list shows it: the service list set as the main one. */
    static MainActivity startWithServiceList(Intent intent) {
        // The flags are written before the activity is built, so setup already sees the service
        // list as the main one; apply() updates the in-memory preferences at once, so the build
        // reads them.
        SettingsJobsTest.pref().edit().putBoolean("ok", true).putBoolean("listaPrincipal", true).apply();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static AlertDialog shownDialog() {
        // Both the type and isShowing are checked, so a dismissed earlier dialog or a dialog that
        // is not an AlertDialog does not end the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pushPostsNotificationOnlyWhenEnabledAndItOpensTheChannel() {
        Context app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The gcm.notification keys are the ones RemoteMessage reads as the notification title and
        // body; msg_1 is a plain data entry that the notification's intent must carry through.
        bundle.putString("from", "/topics/general");
        bundle.putString("gcm.notification.title", "En vivo ahora");
        bundle.putString("gcm.notification.body", "Noticias 24 en directo");
        bundle.putString("msg_1", "11");
        NotificacionesService service = Robolectric.buildService(NotificacionesService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // notificaciones_general is not yet set, so this first message must post nothing.
        service.onMessageReceived(new RemoteMessage(bundle));
        assertEquals(List.of(), shadowOf(notifications).getAllNotifications());

        SettingsJobsTest.pref().edit().putBoolean("notificaciones_general", true).apply();
        service.onMessageReceived(new RemoteMessage(bundle));
        // The same message, sent again after the flag is set, must now post exactly the title and
        // body from the bundle.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("En vivo ahora", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Noticias 24 en directo", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent; its saved intent shows which activity a tap would open
        // and which extras it passes.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("11", open.getStringExtra("msg_1"));

        // Feeding that same intent to MainActivity must start PlayerActivity with id 11 and the
        // name Noticias 24, which the intent itself did not carry.
        MainActivity main = startWithServiceList(open);
        Intent player = nextStarted(main, PlayerActivity.class);
        assertEquals("11", player.getStringExtra("id"));
        assertEquals("Noticias 24", player.getStringExtra("nombre"));
    }

    @Test
    public void movieAndSeriesMessagesOpenTheirPages() {
        // msg_2 must lead to PeliculaActivity and msg_3 to SerieActivity, each with the given id
        // and a name that the intent did not carry.
        MainActivity movies = startWithServiceList(new Intent().putExtra("msg_2", "102"));
        Intent movie = nextStarted(movies, PeliculaActivity.class);
        assertEquals("102", movie.getStringExtra("id"));
        assertEquals("Noche de Tormenta", movie.getStringExtra("nombre"));

        MainActivity series = startWithServiceList(new Intent().putExtra("msg_3", "202"));
        Intent serie = nextStarted(series, SerieActivity.class);
        assertEquals("202", serie.getStringExtra("id"));
        assertEquals("Los Vigilantes", serie.getStringExtra("nombre"));
    }

    @Test
    public void textMessageShowsDialogWhoseButtonOpensTheLink() {
        // With mensaje_id stored as 2, a msg_4 message of id "1" and no notok extra must show no
        // dialog.
        SettingsJobsTest.pref().edit().putInt("mensaje_id", 2).apply();
        Intent message = new Intent().putExtra("msg_4", "1").putExtra("title", "Aviso").putExtra("msg", "Nueva sección de cine")
                .putExtra("btn", "Ver").putExtra("url", "http://app.streamhub.example/novedades");
        Robolectric.buildActivity(MainActivity.class, message).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // putExtra changes message in place, so this second build sees notok, and this time the
        // dialog must appear.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, message.putExtra("notok", "1")).setup().get();
        AlertDialog dialog = shownDialog();
        assertEquals("Nueva sección de cine", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Ver", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A click on the positive button must dismiss the dialog and start an ACTION_VIEW intent
        // on the url extra.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://app.streamhub.example/novedades", link.getDataString());
    }

    @Test
    public void newerVersionAsksToUpdateDownloadsApkAndStartsInstall() {
        // StandInServer reports version 2.5, which must make setup raise the dialog that forces an
        // update.
        StandInServer.setVersion("2.5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = shownDialog();
        assertEquals("Necesita actualizar la aplicación para seguir usándola",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted(main, null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is a file path: the APK is saved in the files directory as
        // "tmp" plus the version plus ".apk", here tmp2.5.apk, and it must not be empty.
        File apk = new File(install.getData().getPath());
        assertEquals(new File(main.getFilesDir(), "tmp2.5.apk"), apk);
        assertTrue(apk.length() > 0);
        // After starting the install, the activity must finish, and the APK must have been fetched
        // from SITE_URL.
        assertTrue(main.isFinishing());
        assertTrue(StandInServer.requests().toString().contains("GET " + StandInServer.SITE_URL + "app__.apk"));

        // the file already there: installed at once, not downloaded again
        StandInServer.clearRequests();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second run must point at the same file and must not request app__.apk again.
        assertEquals(install.getData(), nextStarted(again, null).getData());
        assertFalse(StandInServer.requests().toString().contains("app__.apk"));
    }
}
