/*
 * Launches the game through create, start and resume, then prints each direct child of the content
 * root's first view with its class name and visibility; it asserts nothing, so it fails only if
 * launching throws.
 */
package org.brasato.wf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the game from the manifest's launcher intent on a device with GL ES 2.0. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        // Sends Robolectric's captured log lines to standard output, so the game's own logging
        // appears alongside the printed views.
        ShadowLog.stream = System.out;
        wild_fresh game = wild_freshTest.launch(true, 1).create().start().resume().get();

        ViewGroup shown = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < shown.getChildCount(); i++) {
            View v = shown.getChildAt(i);
            System.out.println("shows " + v.getClass().getName() + (v.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
        }
    }
}
