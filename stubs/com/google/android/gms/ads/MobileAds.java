// Stand-in for the ad SDK's MobileAds (stubs/, not the real SDK): initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
