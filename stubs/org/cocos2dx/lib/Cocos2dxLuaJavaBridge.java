package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for cocos2d-x's Lua bridge. There is no Lua VM here: each call is written to the log
 * under this class's name, so a run sees what Lua would receive.
 */
public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	/**
	 * Always 0; the engine's native method calls into Lua.
	 */
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "call " + luaFunctionId + " " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
		return 0;
	}
}
