/*
 * A TextView that sets its typeface from the bundled "lbrtfont.ttf" asset, whichever constructor
 * builds it, so the font applies whether the view is inflated from XML or created in code.
 */
package dkds.vkd.piclab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ApplyGeneralFont extends AppCompatTextView {

    public ApplyGeneralFont(Context context) {
        super(context);
        applyFont();
    }

    public ApplyGeneralFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public ApplyGeneralFont(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // The font file is loaded again for every instance; if the asset is absent,
        // createFromAsset throws while the view is being constructed.
        Typeface myCustomFont = Typeface.createFromAsset(getContext().getAssets(), "lbrtfont.ttf");
        this.setTypeface(myCustomFont);
    }

}
