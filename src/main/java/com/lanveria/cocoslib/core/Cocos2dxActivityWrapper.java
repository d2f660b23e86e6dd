/*
 * Base activity that owns the plugin registry, the lifecycle observers and a queue of tasks held
 * back until the activity is resumed. onCreate publishes the instance through a static field, then
 * builds a PluginManager and lets subclasses add plugins, which in turn register themselves as
 * observers. onResume drains the queue and onDestroy fans out to the observers. A newly created
 * instance replaces the static reference, so getContext() gives the most recently created
 * activity.
 */
package com.lanveria.cocoslib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base game activity: it holds the plugins and the lifecycle observers, and is the live context
 * that the plugins and bridges reach through getContext().
 */
public class Cocos2dxActivityWrapper extends Cocos2dxActivity {
	/**
	 * Null until the first onCreate; the bridges check for null before use.
	 */
	private static Cocos2dxActivityWrapper sContext = null;
	private PluginManager mPluginManager;
	private final List<LifecycleObserverAdapter> mObservers = new ArrayList<LifecycleObserverAdapter>();
	/**
	 * Queued tasks run on the thread that calls onResume, in the order they were queued.
	 */
	private final List<Runnable> mOnResumedTasks = new ArrayList<Runnable>();
	private boolean mResumed = false;

	public static Cocos2dxActivityWrapper getContext() {
		return sContext;
	}

	/**
	 * The plugins are set up here, so that they are ready when the subclass's onCreate goes on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the plugins are built, because plugin initialize methods call getContext().
		sContext = this;
		mPluginManager = new PluginManager();
		onSetupPlugins(mPluginManager);
	}

	/**
	 * Hook for subclasses; the base class adds no plugins.
	 */
	protected void onSetupPlugins(PluginManager pluginManager) {
	}

	public PluginManager getPluginManager() {
		return mPluginManager;
	}

	public void addObserver(LifecycleObserverAdapter observer) {
		mObservers.add(observer);
	}

	/**
	 * Runs r now when the activity is resumed, else at its next onResume.
	 */
	public void runOnResumed(Runnable r) {
		if (mResumed) {
			r.run();
		} else {
			mOnResumedTasks.add(r);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		// Once resumed, runOnResumed runs at once, so no task is added while these run.
		for (Runnable r : mOnResumedTasks) {
			r.run();
		}
		// Cleared after the loop, so each queued task runs once.
		mOnResumedTasks.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// From here runOnResumed queues instead of running, until the next onResume.
		mResumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifecycleObserverAdapter observer : mObservers) {
			observer.onDestroy(this);
		}
	}

	/**
	 * Asks the launcher for a home-screen shortcut to this activity, only the first time.
	 */
	public static void addShortcutIfNeeded(Activity activity, int appNameId, int iconId) {
		// The flag lives in the private "shortcut" preferences file, so clearing app data makes it
		// ask again.
		SharedPreferences prefs = activity.getSharedPreferences("shortcut", Context.MODE_PRIVATE);
		if (prefs.getBoolean("shortcut_added", false)) {
			return;
		}
		Intent launch = new Intent(activity, activity.getClass());
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(appNameId));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconId));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		activity.sendBroadcast(shortcut);
		// Written only after the broadcast is sent; commit writes synchronously, so the flag is
		// stored before this method returns.
		prefs.edit().putBoolean("shortcut_added", true).commit();
	}
}
