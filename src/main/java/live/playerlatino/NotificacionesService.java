/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity, unless
 * the "notificaciones_general" preference is off. The notification's title and body come from the
 * message's notification part, and every data entry is copied into the launch intent as a string
 * extra.
 */
package live.playerlatino;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;
import ads.core.AppState;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotificacionesService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // AppState.prefs is read here, so it must be set before any message arrives; a missing key
        // counts as off.
        if (!AppState.prefs.getBoolean("notificaciones_general",false)) {
            return;
        }

        Log.e("NOTIFICACIONES",remoteMessage.getNotification().getBody());
        String from = "From: " + remoteMessage.getFrom();
        if (remoteMessage.getData().size() > 0) {
            new StringBuilder("Message data payload: ").append(remoteMessage.getData()).toString();
            String payloadId = "Message data payload (id): " + remoteMessage.getData().get("id");
        }
        if (remoteMessage.getNotification() != null) {
            new StringBuilder("Message Notification Body: ").append(remoteMessage.getNotification().getBody()).toString();
            String notificationTitle = "Message Notification Title: " + remoteMessage.getNotification().getTitle();
        }
        Map<String,String> map = remoteMessage.getData();

        for (Map.Entry<String, String> mapEntry : map.entrySet()) {
            String entryText = mapEntry.getKey() + "/" + mapEntry.getValue();
        }

        String messageBody = remoteMessage.getNotification().getBody();
        String title=remoteMessage.getNotification().getTitle();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and drops activities above it;
        // "google.sent_time" is set to the time of receipt.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("google.sent_time", System.currentTimeMillis());

        for (Map.Entry<String, String> entry : map.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        // Request code 0 and FLAG_ONE_SHOT make the pending intent usable once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noBuilder= new NotificationCompat.Builder(this, null);
        noBuilder.setSmallIcon(R.drawable.logo);
        noBuilder.setColor(ContextCompat.getColor(this, android.R.color.black));
        noBuilder.setContentTitle(title);
        noBuilder.setContentText(messageBody);
        noBuilder.setAutoCancel(true);
        // Uses the default notification sound, and auto-cancel removes the notification when it is
        // tapped.
        noBuilder.setSound(defaultSoundUri);
        noBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means each new message replaces the notification shown before it instead
        // of adding another.
        notificationManager.notify(0 /* ID of notification */, noBuilder.build());

    }
}
