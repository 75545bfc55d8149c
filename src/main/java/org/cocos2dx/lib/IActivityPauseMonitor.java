package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Watches how long an activity stays in the background: the activity reports each pause and
 * resume to it.
 */
public interface IActivityPauseMonitor {

    /**
     * Paired with resume: the time between the two calls is the time spent in the background.
     */
    void pause(Activity activity);

    void resume(Activity activity);
}
