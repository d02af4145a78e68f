/*
 * Robolectric tests of the editor screen. Each test opens it the way the home screen does after a
 * crop: croptemp.jpg holds a 64×48 picture of one colour, and HTTPS traffic is routed to a local
 * EffectServer. The tests then drive the filter strip, save, change photo and back. apply() taps a
 * thumbnail and polls until a new filtered bitmap is shown. effectOnPhoto predicts the server's
 * pixel for an effect so results can be compared exactly. A fresh server is started for every test
 * and stopped after it.
 */
package dkds.vkd.piclab;

import static dkds.vkd.piclab.Screens.home;
import static dkds.vkd.piclab.Screens.idle;
import static dkds.vkd.piclab.Screens.latestDialogMessage;
import static dkds.vkd.piclab.Screens.open;
import static dkds.vkd.piclab.Screens.picture;
import static dkds.vkd.piclab.Screens.startedForResult;
import static dkds.vkd.piclab.Screens.tap;
import static dkds.vkd.piclab.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import croputils.CropImage;

import effectserver.EffectServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class EditorpagescreenTest {
    /**
     * The single colour of the test photo; expected effect results are derived from it.
     */
    static final int PHOTO = 0xFF336699;
    EffectServer effects;
    Editorpagescreen_activity editor;

    /** The editor as the home screen opens it after a crop, the effect server stand-in behind the app's proxy. */
    @Before
    public void openEditor() throws Exception {
        effects = EffectServer.start(0);
        // The proxy properties and the default socket factory are set before the editor is built,
        // so even its first requests reach the local server.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(effects.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(effects.clientSockets());
        home();
        // Writes the file the editor loads at start, so it must exist before the activity is
        // built.
        picture(new File(Environment.getExternalStorageDirectory(), "croptemp.jpg"), 64, 48, PHOTO);
        editor = Robolectric.buildActivity(Editorpagescreen_activity.class).setup().get();
        // Lets the editor finish its start-up work before a test looks at the strip.
        idle(300);
    }

    @After
    public void stopServer() throws Exception {
        effects.stop();
    }

    /**
     * RecyclerView returns null for a position it has not laid out, so the tests only use the
     * first few thumbnails.
     */
    Editorpagescreen_activity.FilterAdapter.FilterViewHolder thumbnail(int position) {
        return (Editorpagescreen_activity.FilterAdapter.FilterViewHolder) editor.filterList.findViewHolderForAdapterPosition(position);
    }

    /** Taps a thumbnail and waits until the editor shows what the server made. */
    Bitmap apply(int position) throws InterruptedException {
        // Remembering the previous result lets the wait tell a new bitmap from the one already
        // shown, so two applies in a row both wait properly.
        Bitmap before = editor.filteredBitmap;
        thumbnail(position).thumbnail.performClick();
        idle(100);
        // Also waits for the progress dialog to close, so the caller sees the settled state.
        waitFor(() -> editor.filteredBitmap != before && editor.filteredBitmap != null && !editor.progressDialog.isShowing());
        return editor.filteredBitmap;
    }

    /** The stand-in's result for effect on the solid PHOTO: its colour XORed into the RGB. */
    static int effectOnPhoto(String effect) {
        // Only the low 24 bits of the hash are XORed in, so the alpha byte stays that of PHOTO.
        return PHOTO ^ (effect.hashCode() & 0xFFFFFF);
    }

    @Test
    public void stripBindsTheOriginalPlus93CircledEffectsWithTheChosenOneOnAWhiteOval() throws Exception {
        // Position 0 restores the original, and positions 1 to 93 are effects.
        assertEquals(94, editor.filterList.getAdapter().getItemCount());
        waitFor(() -> thumbnail(1).thumbnail.getDrawable() instanceof BitmapDrawable);
        Bitmap circled = ((BitmapDrawable) thumbnail(1).thumbnail.getDrawable()).getBitmap();
        // The corner pixel is fully transparent because it lies outside the circle. The alpha byte
        // at the centre is 0xFF, showing the picture was drawn there.
        assertEquals(0, circled.getPixel(0, 0));
        assertEquals(0xFF, circled.getPixel(circled.getWidth() / 2, circled.getHeight() / 2) >>> 24);
        // Only the selected item, which starts as the original, carries the oval background.
        assertTrue(thumbnail(0).container.getBackground() instanceof GradientDrawable);
        assertNull(thumbnail(1).container.getBackground());
    }

    @Test
    public void effectsShowTheServersResultLessTheTopRowsAndTheFirstThumbnailRestores() throws Exception {
        Bitmap shown = apply(1);
        assertSame(shown, ((BitmapDrawable) editor.mainImageView.getDrawable()).getBitmap());
        int middle = shown.getWidth() / 2;
        // Row 17 of the result is transparent, while the middle carries the colour the server
        // produced for the effect named "filte-62-hd".
        assertEquals(0, shown.getPixel(middle, 17));
        assertEquals(effectOnPhoto("filte-62-hd"), shown.getPixel(middle, shown.getHeight() / 2));
        // The expected value is the second effect applied to PHOTO itself, which shows that
        // effects replace each other rather than stack.
        assertEquals(effectOnPhoto("filte-57-hd"), apply(2).getPixel(middle, shown.getHeight() / 2));
        // The oval moves to the thumbnail just tapped.
        assertTrue(thumbnail(2).container.getBackground() instanceof GradientDrawable);

        // Restoring needs no server round trip, so one idle is enough before checking.
        thumbnail(0).thumbnail.performClick();
        idle(100);
        assertNull(editor.filteredBitmap);
        assertSame(editor.originalBitmap, ((BitmapDrawable) editor.mainImageView.getDrawable()).getBitmap());
    }

    @Test
    public void serverFailureSaysNetworkConnectionError() throws Exception {
        // With the server stopped the request fails, which exercises the error path.
        effects.stop();
        thumbnail(1).thumbnail.performClick();
        idle(100);
        waitFor(() -> "Network connection error".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress bar is hidden and no filtered result is kept.
        assertEquals(View.GONE, editor.progressBar.getVisibility());
        assertNull(editor.filteredBitmap);
    }

    @Test
    public void offlineEffectAsksForTheInternet() {
        // With no active network, the editor refuses before sending any request.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        thumbnail(1).thumbnail.performClick();
        idle(100);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheResultTrimmedOfItsTransparentRowsAndOpensThePreview() throws Exception {
        // With no effect applied, saving only warns.
        editor.saveButton.performClick();
        assertEquals("Apply effect first", ShadowToast.getTextOfLatestToast());

        apply(1);
        // Two effects are applied so that the file must hold the latest result, not the first.
        Bitmap shown = apply(3);
        editor.saveButton.performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        String saved = open(PreviewImagepagescreen_activity.class, shadowOf(editor).getNextStartedActivity()).imagePath;
        // The file is named LabArt followed by digits, inside the PicLab folder of external
        // storage.
        assertTrue(saved, saved.matches(Environment.getExternalStorageDirectory() + "/PicLab/LabArt\\d+\\.png"));
        Bitmap file = BitmapFactory.decodeFile(saved);
        assertEquals(shown.getWidth(), file.getWidth());
        // The top 18 rows are dropped: the height shrinks by 18, and the file's first row equals
        // row 18 of the shown result.
        assertEquals(shown.getHeight() - 18, file.getHeight());
        assertEquals(shown.getPixel(0, 18), file.getPixel(0, 0));
        // After saving, the editor opens the preview and finishes itself.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void changePhotoCropsTheNewPictureAndReloadsIt() throws Exception {
        editor.changeButton.performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tkimggal).performClick();
        idle(100);
        // Request code 101 is the gallery pick started from the change dialog's gallery entry.
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        File other = picture(new File(editor.getCacheDir(), "other.png"), 40, 40, 0xFF00AA00);
        // Returning the 40×40 green picture makes the editor start a crop. That crop is saved and
        // its result is fed back.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        IntentForResult crop = startedForResult(editor);
        CropImage cropper = open(CropImage.class, crop.intent);
        tap(cropper.getWindow().getDecorView(), "Save");
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Checks the centre pixel of the new picture, which now replaces the original, is shown,
        // and marks the editor as changed.
        assertEquals(0xFF00AA00, editor.originalBitmap.getPixel(20, 20));
        assertSame(editor.originalBitmap, ((BitmapDrawable) editor.mainImageView.getDrawable()).getBitmap());
        assertTrue(editor.hasChanges);
    }

    @Test
    public void backGoesHomeAndAsksToDiscardOnlyOnceSomethingChanged() throws Exception {
        // An unchanged editor goes straight to the home screen.
        editor.onBackPressed();
        assertEquals(Firstpagescreen_activity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // A fresh editor is built so the second case starts unchanged before an effect is applied.
        editor = Robolectric.buildActivity(Editorpagescreen_activity.class).setup().get();
        idle(300);
        apply(1);
        editor.onBackPressed();
        assertEquals("Do you want to discard your changes ?", latestDialogMessage());
        // Once something has changed, back only asks, and nothing starts until the dialog is
        // answered.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
