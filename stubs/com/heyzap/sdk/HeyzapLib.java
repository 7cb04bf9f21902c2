// Stand-in for the Heyzap SDK: logs the load.
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

public class HeyzapLib {

    public static void load(Context context, boolean showCheckinButton) {
        Log.d("HeyzapLib", "load " + context + " " + showCheckinButton);
    }
}
