// Stand-in for the Heyzap ads SDK: logs the start.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

public class HeyzapAds {

    public static void start(Activity activity) {
        Log.d("HeyzapAds", "start " + activity);
    }
}
