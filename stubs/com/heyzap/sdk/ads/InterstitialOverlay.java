// Stand-in for Heyzap's full-screen ad: shows nothing and logs the activity it was shown over.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialOverlay {

    public static void display(Activity activity) {
        Log.d("InterstitialOverlay", "display " + activity);
    }
}
