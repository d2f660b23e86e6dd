/*
 * Plugin that, once PluginManager initialises it, registers itself as a lifecycle observer of the
 * live activity, and stores the id and app id it is given.
 */
package com.lanveria.cocoslib.adsdk;

import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.lanveria.cocoslib.core.IPlugin;
import com.lanveria.cocoslib.core.LifecycleObserverAdapter;

/**
 * Ad SDK plugin; it keeps the Facebook app id that the ads use.
 */
public class AdSdkPlugin extends LifecycleObserverAdapter implements IPlugin {
	private String pluginId;
	private String fbAppId;

	@Override
	public void initialize() {
		// getContext() must already be set, which holds when plugins are added from
		// onSetupPlugins.
		Cocos2dxActivityWrapper.getContext().addObserver(this);
	}

	@Override
	public void setId(final String id) {
		this.pluginId = id;
	}

	public void setFbAppId(String fbAppId) {
		this.fbAppId = fbAppId;
	}
}
