/*
 * A Picasso transformation that takes the largest centred square of a bitmap and paints it as an
 * anti-aliased circle on a transparent square. The pixels outside the circle stay transparent.
 */
package dkds.vkd.piclab;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Crops each filter thumbnail to a circle, the shape of the oval behind the chosen one. */
public class ImageTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // Shifts the shader back by half the surplus of the longer side. For a 100×60 source, size
        // is 60 and the shift is −20 in x and 0 in y.
        centre.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(centre);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        // The transformation has no parameters, so one constant key is enough to tell its cached
        // results apart.
        return "circle";
    }
}
