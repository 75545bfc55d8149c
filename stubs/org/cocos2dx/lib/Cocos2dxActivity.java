/*
 * Stand-in for the Cocos2d-x engine's activity, which can't be had here: no engine, no GL thread.
 * It keeps only what the game's activity calls: init puts a plain view standing for the engine's
 * GL view into the frame, and runOnGLThread queues the task on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    public void init(FrameLayout frame) {
        View glView = new View(this);
        glView.setBackgroundColor(Color.rgb(30, 110, 60));
        frame.addView(glView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void runOnGLThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
