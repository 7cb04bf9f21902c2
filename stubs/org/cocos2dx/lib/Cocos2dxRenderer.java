// Stand-in for the Cocos2d-x engine's renderer, which hands calls to the native game that this
// project does not hold; it logs what it gets.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxRenderer {

    public void onBuyItem(int item) {
        Log.d("Cocos2dxRenderer", "onBuyItem " + item);
    }
}
