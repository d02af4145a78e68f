/*
 * Robolectric tests of the AppNotificationHelper receiver, both using the app's "piclabpref"
 * preferences. With no "piclabdate" set, a broadcast posts one PicLab reminder whose tap opens the
 * home screen. With a date stored, one broadcast posts nothing and sets the value to "no", and the
 * next broadcast posts the reminder.
 */
package dkds.vkd.piclab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationHelperTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("piclabpref", Context.MODE_PRIVATE);

    /**
     * Sends the broadcast explicitly and idles the main looper so the receiver actually runs. It
     * returns every notification posted so far, not only the new ones, which is why the counts
     * below add up across calls.
     */
    List<Notification> broadcast() {
        app.sendBroadcast(new Intent(app, AppNotificationHelper.class));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void unsetDatePostsTheReminderThatOpensTheHomeScreen() {
        List<Notification> posted = broadcast();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        assertEquals("PicLab", shadowOf(reminder).getContentTitle());
        assertEquals("Apply awesome lab art effect on your photo using PicLab", shadowOf(reminder).getContentText());
        // Unwraps the reminder's PendingIntent to check which screen the tap starts.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(Firstpagescreen_activity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void storedDateHoldsOneReminderBackAndResetsToNo() {
        // commit writes synchronously, so the value is already stored when the receiver reads it.
        prefs.edit().putString("piclabdate", "2026-12-17").commit();
        assertTrue(broadcast().isEmpty());
        assertEquals("no", prefs.getString("piclabdate", null));
        // Now that the value is "no", the next broadcast posts, exactly as with an unset date.
        assertEquals(1, broadcast().size());
    }
}
