// Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not part of this project):
// an Activity whose content is a GLSurfaceView; work meant for the GL thread runs on the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new GLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    public GLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    /**
     * Runs the task on the UI thread in this stub, unlike cocos2d-x, which queues it onto the GL
     * surface view's render thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
