// Stand-in for the crop library's CropImage screen (stubs/, not the library): it shows the picture
// at the "image-path" extra; Save writes back the largest centred part of aspect aspectX:aspectY
// and returns RESULT_OK with "image-path"; Cancel or back returns RESULT_CANCELED.
package croputils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
    String path;
    Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("image-path");
        picture = BitmapFactory.decodeFile(path);

        ImageView image = new ImageView(this);
        image.setImageBitmap(picture);
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> save());
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(buttons);
        setContentView(screen);
    }

    void save() {
        if (picture == null) {
            Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show();
            return;
        }
        int aspectX = getIntent().getIntExtra("aspectX", 1), aspectY = getIntent().getIntExtra("aspectY", 1);
        int width = picture.getWidth(), height = width * aspectY / aspectX;
        if (height > picture.getHeight()) {
            height = picture.getHeight();
            width = height * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                (picture.getHeight() - height) / 2, width, height);
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Saving failed", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        finish();
    }
}
