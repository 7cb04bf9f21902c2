package org.brasato.wf;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the game from the manifest's launcher intent on a device with GL ES 2.0. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage("org.brasato.wf_free");
        wild_fresh game = Robolectric.buildActivity(wild_fresh.class, launch).create().start().resume().get();

        ViewGroup shown = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < shown.getChildCount(); i++) {
            View v = shown.getChildAt(i);
            System.out.println("shows " + v.getClass().getName() + (v.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
        }
    }
}
