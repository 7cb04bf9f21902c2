// Stand-in for the Flurry analytics SDK: sends nothing and logs each session's start and end.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
        Log.d("FlurryAgent", "onStartSession " + context + " " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d("FlurryAgent", "onEndSession " + context);
    }
}
