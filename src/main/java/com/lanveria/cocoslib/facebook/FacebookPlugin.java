/*
 * Plugin that registers itself as a lifecycle observer of the live activity when PluginManager
 * initialises it, and stores the id it is given.
 */
package com.lanveria.cocoslib.facebook;

import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.lanveria.cocoslib.core.IPlugin;
import com.lanveria.cocoslib.core.LifecycleObserverAdapter;

/**
 * Facebook plugin, registered for the activity lifecycle.
 */
public class FacebookPlugin extends LifecycleObserverAdapter implements IPlugin {
	private String pluginId;

	@Override
	public void initialize() {
		Cocos2dxActivityWrapper.getContext().addObserver(this);
	}

	@Override
	public void setId(final String id) {
		this.pluginId = id;
	}
}
