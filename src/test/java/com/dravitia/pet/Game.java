package com.dravitia.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Launches pet_android as Android does and reads what reached Lua, the SDKs and the screen. */
final class Game {
    /**
     * Short names for the results that answerPermissions takes.
     */
    static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * setup() takes the activity through create, start and resume, so its permission request is
     * already made on return.
     */
    static ActivityController<pet_android> launch(Intent intent) {
        // Robolectric leaves ANDROID_ID null; the UUID is made from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // appsFlyerEvents reads AppsFlyer's debug log; without it no request data is logged.
        AppsFlyerLib.getInstance().setDebugLog(true);
        return Robolectric.buildActivity(pet_android.class, intent).setup();
    }

    /** Answers the system's last permission request as Android does, one result per permission. */
    static void answerPermissions(pet_android game, int... results) {
        // results[i] answers requestedPermissions[i], so results must follow the order of the
        // request.
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        for (int i = 0; i < results.length; i++) {
            if (results[i] == GRANTED) {
                // Only granted permissions are granted to the app, so later permission checks
                // agree with the answer given.
                shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Robolectric delivers permission answers through the activity-result path under this
        // name; it reaches onRequestPermissionsResult.
        shadowOf(game).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, answer);
    }

    /** Launches, grants the three permissions and waits (10 s at most) for the engine's view. */
    static pet_android start() throws InterruptedException {
        pet_android game = launch(null).get();
        answerPermissions(game, GRANTED, GRANTED, GRANTED);
        // If the engine view never comes, start returns after 10 s anyway and the caller's checks
        // fail.
        long end = System.currentTimeMillis() + 10000;
        // Launch puts a GLSurfaceView first in the game view; the wait ends once something else
        // has taken its place.
        while (gameView(game).getChildAt(0) instanceof GLSurfaceView && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        return game;
    }

    static FrameLayout gameView(pet_android game) {
        // The game view is the content view's first child; launch puts the launcher image above it
        // at index 1.
        return (FrameLayout) content(game).getChildAt(0);
    }

    static ViewGroup content(pet_android game) {
        return game.findViewById(android.R.id.content);
    }

    static void pressBack(pet_android game) {
        // A whole press, down then up, so a handler on either event sees it.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static void idle() {
        // Runs main-thread tasks that are due now, such as runOnUiThread work and dialog clicks;
        // delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each call that reached Lua, as function(value). */
    static List<String> lua() {
        // Idles first so calls posted to the main thread have logged before the log is read.
        idle();
        return log(Cocos2dxLuaJavaBridge.TAG);
    }

    static List<String> log(String tag) {
        List<String> messages = new ArrayList<String>();
        // ShadowLog keeps every message of the test, so each call also returns earlier ones.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The requests AppsFlyer made for an event, from its debug log, which shows each request's
     * data before it is sent. It sends in the background, at times more than once: this waits,
     * 20 s at most, until there are as many different ones as expected.
     */
    static List<JSONObject> appsFlyerEvents(String name, int expected)
            throws InterruptedException, JSONException {
        Map<String, JSONObject> requests = new LinkedHashMap<String, JSONObject>();
        long end = System.currentTimeMillis() + 20000;
        // With fewer than expected by the deadline, it returns what it has and the caller's size
        // check fails.
        while (requests.size() < expected && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            for (String line : log(AppsFlyerLib.LOG_TAG)) {
                // 6 is the length of "data: ".
                if (line.startsWith("data: ")) {
                    JSONObject data = new JSONObject(line.substring(6));
                    if (name.equals(data.optString("eventName"))) {
                        // Keyed by the whole line, so a request logged twice counts once;
                        // LinkedHashMap keeps the order first seen.
                        requests.put(line, data);
                    }
                }
            }
        }
        return new ArrayList<JSONObject>(requests.values());
    }
}
