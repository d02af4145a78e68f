/*
 * Shows the policy string resource in a scrolling TextView that is built in code, with no layout
 * file.
 */
package dkds.vkd.piclab;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/** The app's privacy policy, as plain text. */
public class PrivacyPolicy_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView policy = new TextView(this);
        // Converts 16 dp to pixels. At a density of 2.0 this gives 32 px, and the int cast
        // truncates any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        policy.setPadding(padding, padding, padding, padding);
        policy.setText(R.string.privacy_policy);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(policy);
        setContentView(scroll);
    }
}
