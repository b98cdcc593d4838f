package live.playerlatino;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import b.h.h.f_2;

import c.a.a.a.a_2;
import ads.core.mt1;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotificacionesService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!mt1.d_4.getBoolean("notificaciones_general",false)) {
            return;
        }

        Log.e("NOTIFICACIONES",remoteMessage.g().b);
        String from = "From: " + remoteMessage.a.getString("from");
        if (remoteMessage.f().size() > 0) {
            a_2.a("Message data payload: ").append(remoteMessage.f()).toString();
            String payloadId = "Message data payload (id): " + remoteMessage.f().get("id");
        }
        if (remoteMessage.g() != null) {
            a_2.a("Message Notification Body: ").append(remoteMessage.g().b).toString();
            String notificationTitle = "Message Notification Title: " + remoteMessage.g().a;
        }
        Map<String,String> map = remoteMessage.f();

        for (Map.Entry<String, String> mapEntry : map.entrySet()) {
            String entryText = mapEntry.getKey() + "/" + mapEntry.getValue();
        }

        String messageBody = remoteMessage.g().b;
        String title=remoteMessage.g().a;
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("google.sent_time", System.currentTimeMillis());

        for (Map.Entry<String, String> entry : map.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        f_2 noBuilder= new f_2(this, null);
        noBuilder.N.icon = R.drawable.logo;
        noBuilder.C = b.h.i.a_2.a(this, android.R.color.black);
        noBuilder.b(title);
        noBuilder.a(messageBody);
        noBuilder.a(Notification.FLAG_AUTO_CANCEL, true);
        noBuilder.a(defaultSoundUri);
        noBuilder.f = pendingIntent;

        NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, noBuilder.a());

    }
}
