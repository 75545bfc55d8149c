/*
 * Stand-in for the Cocos2d-x engine's Lua bridge: it stands for the game's Lua side, which can't
 * run here, and logs each call under the tag "Lua" as function(value), so a run can read what
 * reached Lua.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Lua";

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + "(" + value + ")");
        // Fixed 0, not a Lua result.
        return 0;
    }
}
