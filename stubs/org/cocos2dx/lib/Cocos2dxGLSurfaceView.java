// Stand-in for the Cocos2d-x engine's GL view: a plain GLSurfaceView that draws nothing and runs
// no GL thread; it logs what the game asks of it.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static final String TAG = "Cocos2dxGLSurfaceView";

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEGLContextClientVersion(int version) {
        super.setEGLContextClientVersion(version);
        Log.d(TAG, "setEGLContextClientVersion " + version);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        // Only logs the renderer; Cocos2d-x passes it to setRenderer, but here nothing is
        // installed.
        Log.d(TAG, "setCocos2dxRenderer " + renderer);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }
}
