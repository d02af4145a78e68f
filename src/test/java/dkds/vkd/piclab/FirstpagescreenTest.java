/*
 * Robolectric tests of the home screen and the crop screen it starts. Gallery and camera photos go
 * through a square crop of croptemp.jpg and then to the editor. The file also covers the cropper's
 * own cropping and cancel, the menu popup entries, and the back-button rating and exit prompts
 * with their stored counts. It ends with refused storage permission and the offline check.
 * cropStarted checks, in one place, every crop request the home screen starts and returns the
 * picture it handed over.
 */
package dkds.vkd.piclab;

import static dkds.vkd.piclab.Screens.confirm;
import static dkds.vkd.piclab.Screens.home;
import static dkds.vkd.piclab.Screens.idle;
import static dkds.vkd.piclab.Screens.latestDialogMessage;
import static dkds.vkd.piclab.Screens.open;
import static dkds.vkd.piclab.Screens.picture;
import static dkds.vkd.piclab.Screens.startedForResult;
import static dkds.vkd.piclab.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import croputils.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FirstpagescreenTest {
    /**
     * Every crop in these tests reads and overwrites this one file, so its contents show what the
     * home screen handed to the cropper.
     */
    final String cropTemp = Environment.getExternalStorageDirectory() + "/croptemp.jpg";

    /** The crop the home screen started: on croptemp.jpg, square, request 2222. */
    Bitmap cropStarted(IntentForResult crop) {
        // 2222 is the home screen's crop request code, and an aspect of 3:3 asks for a square.
        assertEquals(2222, crop.requestCode);
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(cropTemp, crop.intent.getStringExtra("image-path"));
        assertEquals(3, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(3, crop.intent.getIntExtra("aspectY", 0));
        return BitmapFactory.decodeFile(cropTemp);
    }

    @Test
    public void galleryPhotoIsCroppedThenOpensTheEditor() throws Exception {
        Firstpagescreen_activity home = home();
        home.galleryButton.performClick();
        idle(100);
        // The pick is only recorded as started; its result is fed back by hand below.
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = picture(new File(home.getCacheDir(), "picked.png"), 120, 80, Color.BLUE);
        // The 120×80 blue file is returned as the data Uri, the way a gallery answers a pick.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        IntentForResult crop = startedForResult(home);
        // A width of 120 and a blue centre show the picture reached croptemp.jpg uncropped.
        Bitmap handed = cropStarted(crop);
        assertEquals(120, handed.getWidth());
        assertEquals(Color.BLUE, handed.getPixel(60, 40));
        CropImage cropper = open(CropImage.class, crop.intent);
        tap(cropper.getWindow().getDecorView(), "Save");
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // After Save the file is 80 wide, because the largest square of a 120×80 picture is 80×80.
        assertEquals(80, BitmapFactory.decodeFile(cropTemp).getWidth());
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Once the crop returns OK, the home screen opens the editor and finishes.
        assertEquals(Editorpagescreen_activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** The device's media scanner, which Android asks to scan the camera's file:// output of an app that targets API 28. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call by echoing the path back as a file Uri under EXTRA_STREAM. The camera
         * test registers it under the media store authority.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        /**
         * The remaining provider operations are unused here and return empty values.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void cameraPhotoIsTurnedUprightFromItsExifInAScreenRecreatedMeanwhile() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        home();
        // The screen under test gets its own controller so it can be recreated while the camera is
        // out.
        ActivityController<Firstpagescreen_activity> screen = Robolectric.buildActivity(Firstpagescreen_activity.class).setup();
        Firstpagescreen_activity home = screen.get();
        home.cameraButton.performClick();
        idle(100);
        IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(100, capture.requestCode);
        // The output file is read from EXTRA_OUTPUT, and the test writes the photo there itself.
        String photo = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertTrue(photo.endsWith("/temp_photo.jpeg"));
        // A 60×30 red photo tagged ROTATE_90 must reach the crop turned to 30×60.
        Bitmap taken = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            taken.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(photo);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result is delivered to a recreated screen, so the photo must still be found after
        // recreation.
        home = screen.recreate().get();
        // A camera result carries no data intent; the photo exists only as the file.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Bitmap handed = cropStarted(startedForResult(home));
        // Width and height are swapped from 60×30, which shows the 90° turn was applied.
        assertEquals(30, handed.getWidth());
        assertEquals(60, handed.getHeight());
    }

    @Test
    public void cropKeepsTheLargestCentredPartOfTheAspectAndCancelHandsBackNothing() throws Exception {
        // A 300×200 blue picture with a green band over x from 50 to 249.
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        for (int x = 50; x < 250; x++) {
            for (int y = 0; y < 200; y++) {
                wide.setPixel(x, y, Color.GREEN);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent crop = new Intent().putExtra("image-path", file.getPath()).putExtra("aspectX", 3).putExtra("aspectY", 3);
        // Built directly with the extras, so the cropper is exercised without the home screen.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        tap(cropper.getWindow().getDecorView(), "Save");
        // The cropper overwrites its input and hands the same path back.
        assertEquals(file.getPath(), shadowOf(cropper).getResultIntent().getStringExtra("image-path"));
        Bitmap cropped = BitmapFactory.decodeFile(file.getPath());
        // The largest square of 300×200 is 200×200, and centring it offsets x by (300−200)/2 = 50.
        // It therefore covers exactly the green band, and the corners (0,0) and (199,199) are both
        // green.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertEquals(Color.GREEN, cropped.getPixel(0, 0));
        assertEquals(Color.GREEN, cropped.getPixel(199, 199));

        // The same intent cancelled: the result is RESULT_CANCELED with no intent.
        CropImage cancelled = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        tap(cancelled.getWindow().getDecorView(), "Cancel");
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    /**
     * Opens the popup from its button on every call, since choosing an entry closes it, and
     * returns the requested entry.
     */
    View menuEntry(Firstpagescreen_activity home, int entry) {
        home.findViewById(R.id.labprvcy).performClick();
        assertTrue(home.privacyPopup.isShowing());
        return home.privacyPopup.getContentView().findViewById(entry);
    }

    @Test
    public void menuEntriesOpenWhatTheyName() {
        Firstpagescreen_activity home = home();
        menuEntry(home, R.id.morelbapp).performClick();
        idle(100);
        // Choosing an entry closes the popup before the store page opens.
        assertFalse(home.privacyPopup.isShowing());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample Studio", store.getDataString());

        menuEntry(home, R.id.shareappvl).performClick();
        idle(100);
        // The share entry starts a chooser, and its wrapped EXTRA_INTENT is the plain-text share.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try this awesome application PicLab"));

        menuEntry(home, R.id.ratusvl).performClick();
        idle(100);
        Dialog rate = ShadowDialog.getLatestDialog();
        // When opened from the menu, the rate dialog hides its later button.
        assertEquals(View.GONE, rate.findViewById(R.id.imglater).getVisibility());
        rate.findViewById(R.id.imgratenow).performClick();
        idle(100);
        assertFalse(rate.isShowing());
        // Rate now closes the dialog and opens this app's store page.
        assertEquals("http://play.google.com/store/apps/details?id=dkds.vkd.piclab", shadowOf(home).getNextStartedActivity().getDataString());

        menuEntry(home, R.id.picprvy).performClick();
        idle(100);
        PrivacyPolicy_activity policy = open(PrivacyPolicy_activity.class, shadowOf(home).getNextStartedActivity());
        ArrayList<View> found = new ArrayList<>();
        // The policy text must mention the effect server exactly once.
        policy.getWindow().getDecorView().findViewsWithText(found, "effect server", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    /** Opens fresh home screens until the random window shows the rate prompt on back. */
    Firstpagescreen_activity backUntilRatePrompt() {
        // The rate prompt shows only inside a random window, so up to 40 fresh screens are tried.
        // Every miss must show the exit question instead.
        for (int i = 0; i < 40; i++) {
            Firstpagescreen_activity home = home();
            home.onBackPressed();
            // The rate dialog is recognised by its later button, which the exit dialog lacks.
            if (ShadowDialog.getLatestDialog().findViewById(R.id.imglater) != null) {
                return home;
            }
            assertEquals("Are you sure you want to exit ?", latestDialogMessage());
        }
        throw new AssertionError("no rate prompt in 40 tries");
    }

    @Test
    public void backAsksForARatingUntilTheCountsRunOutThenToExit() {
        // The rate prompt's own preferences, where it counts later and ratenow taps.
        SharedPreferences counts = home().getSharedPreferences("prefrateus", Context.MODE_PRIVATE);
        backUntilRatePrompt();
        ShadowDialog.getLatestDialog().findViewById(R.id.imglater).performClick();
        idle(100);
        // Later adds one to its count and falls through to the exit question.
        assertEquals(1, counts.getInt("later", 0));
        assertEquals("Are you sure you want to exit ?", latestDialogMessage());

        Firstpagescreen_activity rated = backUntilRatePrompt();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgratenow).performClick();
        idle(100);
        assertEquals(1, counts.getInt("ratenow", 0));
        assertEquals("http://play.google.com/store/apps/details?id=dkds.vkd.piclab", shadowOf(rated).getNextStartedActivity().getDataString());

        // With later at 2 the prompt is expected never to show again. All ten backs ask to exit,
        // and confirming the last one finishes that screen.
        counts.edit().putInt("later", 2).commit();
        for (int i = 0; i < 10; i++) {
            Firstpagescreen_activity home = home();
            home.onBackPressed();
            assertEquals("Are you sure you want to exit ?", latestDialogMessage());
            if (i == 9) {
                confirm();
                assertTrue(home.isFinishing());
            }
        }
    }

    @Test
    public void refusedPermissionAsksToAllowItInSettingsOrLeaves() {
        // Built directly so that the gallery tap requests storage permission, which is checked
        // below.
        Firstpagescreen_activity home = Robolectric.buildActivity(Firstpagescreen_activity.class).setup().get();
        home.galleryButton.performClick();
        idle(100);
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Cleared so that the settings intent is the next started activity read below.
        shadowOf(home).clearNextStartedActivities();
        // Denying request 101 shows a toast and a dialog, and the dialog's positive button opens
        // this package's details settings.
        home.onRequestPermissionsResult(101, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permission", ShadowToast.getTextOfLatestToast());
        assertEquals("Allow permission to use this application.", latestDialogMessage());
        home.permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:dkds.vkd.piclab", settings.getDataString());

        // Denying request 102 shows the same dialog, and its negative button finishes the screen.
        home.onRequestPermissionsResult(102, asked, new int[] {PackageManager.PERMISSION_DENIED});
        home.permissionDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineGalleryAsksForTheInternet() {
        Firstpagescreen_activity home = home();
        // With no active network, the gallery tap only toasts: the button stays enabled and
        // nothing starts.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.galleryButton.performClick();
        idle(100);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(home.galleryButton.isEnabled());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
