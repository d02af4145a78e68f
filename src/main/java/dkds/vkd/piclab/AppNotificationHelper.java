/*
 * Posts a promotional notification when a broadcast arrives, but only when the stored "piclabdate"
 * preference reads "no". Any other value is reset to "no" instead, so that broadcast posts nothing
 * and the next one does. Tapping the notification opens Firstpagescreen_activity.
 */
package dkds.vkd.piclab;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class AppNotificationHelper extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("piclabpref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A missing key yields "no", so the notify branch runs when nothing has stored a value;
        // the comparison ignores case, so "NO" also counts.
        String registerDate = sharedPreferences.getString("piclabdate", "no");
        if (registerDate.equalsIgnoreCase("no")) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mIntent = new Intent(context, Firstpagescreen_activity.class);

            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one matching PendingIntent across
            // broadcasts, updating it in place rather than adding another.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // A random id, which may be negative, makes later notifications stack beside earlier
            // ones instead of replacing them; only a rare collision would overwrite one.
            int mNotificationId = new Random().nextInt();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // The id "default" must match the channel id given to the builder below; creating
                // a channel whose id already exists does not add a duplicate.
                NotificationChannel mChannel = new NotificationChannel("default", "Channel name", importance);
                mChannel.setDescription("Channel description");
                mNotificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
            mBuilder.setSmallIcon(R.drawable.icon);
            mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
            mBuilder.setContentText("Apply awesome lab art effect on your photo using" + " " + context.getResources().getString(R.string.app_name));
            mBuilder.setSound(defaultSoundUri);
            // The priority only matters below API 26, where channel importance does not apply.
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Tapping the notification both opens the activity and dismisses it.
            mBuilder.setAutoCancel(true);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentIntent(pendingIntent);
            mNotificationManager.notify(mNotificationId, mBuilder.build());
        } else {
            // Storing "no" makes the next broadcast post a notification; commit writes
            // synchronously before onReceive returns.
            editor.putString("piclabdate", "no");
            editor.commit();
        }

    }
}
