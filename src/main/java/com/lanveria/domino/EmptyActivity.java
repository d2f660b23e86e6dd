/*
 * Launch trampoline: when the app's task already exists it just finishes, returning to the running
 * game; otherwise it adds a home-screen shortcut if needed, starts Domino and closes itself.
 */
package com.lanveria.domino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;

public class EmptyActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isTaskRoot()) {
			finish();
			return;
		}
		Cocos2dxActivityWrapper.addShortcutIfNeeded(this,
				R.string.app_name,
				R.drawable.icon);
		Intent intent = new Intent();
		intent.setClass(EmptyActivity.this, Domino.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
