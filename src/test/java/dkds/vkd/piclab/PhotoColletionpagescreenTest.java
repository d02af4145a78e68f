/*
 * Robolectric tests that reach the saved-photos screen the way a user does and check its grid,
 * multi-select deletion and the preview screen. collection() builds the home screen through
 * Screens.home(), writes up to three solid-colour pictures into the home screen's storage folder
 * with rising modification times, taps the collection button, and builds the collection screen
 * from the intent the home screen started. item() then reaches grid cells by adapter position, so
 * position 0 is always the newest photo, saved[2]. Written files stay on disk for the rest of a
 * test method, which is why the first test deletes them before asking for an empty collection.
 */
package dkds.vkd.piclab;

import static dkds.vkd.piclab.Screens.confirm;
import static dkds.vkd.piclab.Screens.home;
import static dkds.vkd.piclab.Screens.idle;
import static dkds.vkd.piclab.Screens.latestDialogMessage;
import static dkds.vkd.piclab.Screens.open;
import static dkds.vkd.piclab.Screens.picture;
import static dkds.vkd.piclab.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoColletionpagescreenTest {
    /** Saved photos, oldest first. */
    File[] saved = new File[3];

    /** The saved-photos screen as the home screen's collection button opens it, over photos of three ages. */
    PhotoColletionpagescreen_activity collection(int photos) throws Exception {
        Firstpagescreen_activity home = home();
        for (int i = 0; i < photos; i++) {
            // i = 0, 1, 2 gives LabArt3, LabArt2, LabArt1 with colours 0xFF000000, 0xFF404040 and
            // 0xFF808080; the middle photo's 0xFF404040 is the pixel the preview test reads back.
            saved[i] = picture(new File(Firstpagescreen_activity.storageFolder, "LabArt" + (3 - i) + ".jpg"), 30, 30, 0xFF000000 | i * 0x404040);
            // Timestamps one minute apart, oldest first; the assertion makes sure the age order
            // the grid is checked against really exists on disk.
            assertTrue(saved[i].setLastModified(1_700_000_000_000L + i * 60_000));
        }
        home.collectionButton.performClick();
        idle(100);
        // Opening the collection finishes the home screen, and open() then asserts that the
        // started intent names the collection screen.
        assertTrue(home.isFinishing());
        return open(PhotoColletionpagescreen_activity.class, shadowOf(home).getNextStartedActivity());
    }

    static PhotoColletionpagescreen_activity.PhotoAdapter.PhotoViewHolder item(PhotoColletionpagescreen_activity screen, int position) {
        return (PhotoColletionpagescreen_activity.PhotoAdapter.PhotoViewHolder) screen.photoList.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void gridShowsSavedPhotosNewestFirstOrTheNophotoText() throws Exception {
        PhotoColletionpagescreen_activity screen = collection(3);
        assertEquals(Arrays.asList(saved[2].getPath(), saved[1].getPath(), saved[0].getPath()), screen.photoPaths);
        assertEquals(View.GONE, screen.noPhotoText.getVisibility());
        // Thumbnails load off the main thread, so the check polls; two cells sharing a top edge
        // shows the grid has at least two columns.
        waitFor(() -> item(screen, 0).thumbImage.getDrawable() != null && item(screen, 1).thumbImage.getDrawable() != null);
        assertEquals(item(screen, 0).itemView.getTop(), item(screen, 1).itemView.getTop());

        for (File photo : saved) {
            assertTrue(photo.delete());
        }
        // Builds a fresh home screen and collection over the now empty folder.
        PhotoColletionpagescreen_activity empty = collection(0);
        assertEquals(View.VISIBLE, empty.noPhotoText.getVisibility());
        assertEquals("No saved photos yet", empty.noPhotoText.getText().toString());
        // The empty-state text uses a font other than the default typeface.
        assertNotEquals(Typeface.DEFAULT, empty.noPhotoText.getTypeface());
        assertEquals(View.GONE, empty.multiSelectButton.getVisibility());
    }

    @Test
    public void selectedPhotosAreDeletedAfterConfirmingAndBackLeavesSelectionFirst() throws Exception {
        PhotoColletionpagescreen_activity screen = collection(3);
        screen.multiSelectButton.performClick();
        idle(100);
        screen.deleteButton.performClick();
        idle(100);
        // With nothing selected, delete only shows this toast, and no dialog appears.
        assertEquals("Select photo first", ShadowToast.getTextOfLatestToast());

        // Position 0 is saved[2]; idle(0) runs the work the tap posted before the next tap.
        item(screen, 0).thumbImage2.performClick();
        idle(0);
        // Position 2 is saved[0], selected here through the check box's container instead of the
        // thumbnail.
        item(screen, 2).checkContainer.performClick();
        screen.deleteButton.performClick();
        idle(100);
        assertEquals("Do you want to delete selected photos ?", latestDialogMessage());
        confirm();
        assertFalse(saved[2].exists());
        assertTrue(saved[1].exists());
        assertFalse(saved[0].exists());
        // After deleting, the screen starts a new copy of itself, which lists only the unselected
        // middle photo.
        PhotoColletionpagescreen_activity reloaded = open(PhotoColletionpagescreen_activity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals(Arrays.asList(saved[1].getPath()), reloaded.photoPaths);

        reloaded.selectAllButton.performClick();
        idle(100);
        assertEquals(Arrays.asList(true), reloaded.selectedStates);
        // The first back press only leaves selection mode, clearing the flags and hiding delete;
        // the second one returns to the home screen.
        reloaded.onBackPressed();
        assertEquals(Arrays.asList(false), reloaded.selectedStates);
        assertEquals(View.GONE, reloaded.deleteButton.getVisibility());
        reloaded.onBackPressed();
        assertEquals(Firstpagescreen_activity.class.getName(), shadowOf(reloaded).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedPhotoOpensInThePreviewToShareOrDelete() throws Exception {
        PhotoColletionpagescreen_activity screen = collection(3);
        // Position 1 is the middle photo, saved[1].
        item(screen, 1).thumbImage.performClick();
        idle(100);
        PreviewImagepagescreen_activity preview = open(PreviewImagepagescreen_activity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals(saved[1].getPath(), preview.imagePath);
        waitFor(() -> preview.previewImage.getDrawable() instanceof BitmapDrawable);
        // The centre of the 30×30 picture must carry the colour written for i = 1.
        assertEquals(0xFF404040, ((BitmapDrawable) preview.previewImage.getDrawable()).getBitmap().getPixel(15, 15));

        preview.shareButton.performClick();
        idle(100);
        // The started intent carries the send intent under EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved[1]), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I edited my photo by using PicLab app."));

        preview.deleteButton.performClick();
        idle(100);
        assertEquals("Are you sure you want to delete ?", latestDialogMessage());
        confirm();
        assertFalse(saved[1].exists());
        assertTrue(preview.isFinishing());
        // After the confirmed delete, the preview finishes and reopens the collection with the two
        // remaining photos, newest first.
        PhotoColletionpagescreen_activity back = open(PhotoColletionpagescreen_activity.class, shadowOf(preview).getNextStartedActivity());
        assertEquals(Arrays.asList(saved[2].getPath(), saved[0].getPath()), back.photoPaths);
    }
}
