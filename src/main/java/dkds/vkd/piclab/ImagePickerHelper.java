package dkds.vkd.piclab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImagePickerHelper {

    /**
     * Decodes the image whose Uri a gallery pick returned as the result's data. Returns null when
     * the pick was cancelled, carries no Uri, or the Uri can't be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
