/*
 * Plugin built with the app's billing public key and a debug flag, both fixed at construction;
 * when PluginManager initialises it, it registers itself as a lifecycle observer of the live
 * activity.
 */
package com.lanveria.cocoslib.iab;

import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.lanveria.cocoslib.core.IPlugin;
import com.lanveria.cocoslib.core.LifecycleObserverAdapter;

/**
 * Google in-app billing plugin; it keeps the app's public key and the debug flag.
 */
public class InAppBillingPlugin extends LifecycleObserverAdapter implements IPlugin {
	private String pluginId;
	private final String publicKey;
	private final boolean debug;

	public InAppBillingPlugin(String publicKey, boolean debug) {
		this.publicKey = publicKey;
		this.debug = debug;
	}

	@Override
	public void initialize() {
		Cocos2dxActivityWrapper.getContext().addObserver(this);
	}

	@Override
	public void setId(final String id) {
		this.pluginId = id;
	}
}
