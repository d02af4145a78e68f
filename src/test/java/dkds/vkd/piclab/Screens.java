/*
 * Helpers for the screen tests, which drive time only through idle(), so posted work and delays
 * run only when a test advances the paused main looper. waitFor() mixes real sleeps with looper
 * time for work done on other threads. home() and open() build fully set-up activities; open()
 * first asserts the intent targets the expected class, so a wrong navigation fails there and not
 * later. confirm() and latestDialogMessage() act on the latest dialog, so they must follow the
 * step that shows it.
 */
package dkds.vkd.piclab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the screen tests share: the main looper's clock, pictures on disk, started screens. */
final class Screens {
    static void idle(long millis) {
        // Advances the looper clock by millis and runs the tasks that fall due; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while AsyncTasks and image loaders work on their own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of a 5 ms real sleep plus 10 ms of looper time, about 5 s of real
        // time, before the final assertion fails with "timed out".
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static File picture(File file, int width, int height, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // The parent folder may not exist yet, so it is created before writing; the bytes are PNG
        // whatever extension the file name has.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The home screen as the launcher opens it, storage permission granted. */
    static Firstpagescreen_activity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Firstpagescreen_activity.class).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static IntentForResult startedForResult(Activity activity) throws InterruptedException {
        // Waits until a start-for-result has been recorded, then takes it off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Clicks the first view that shows word, as a person taps it. */
    static void tap(View root, String word) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view under root shows word.
        found.get(0).performClick();
    }

    /** Answers yes to the latest AlertDialog. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posts.
        idle(0);
    }

    static String latestDialogMessage() {
        // Assumes the dialog has a view with android.R.id.message; without one, findViewById
        // returns null and getText throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
