/*
 * Declares the sign-in side of a channel plugin: its login tag and a login-state check.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

/**
 * The sign-in side of a channel plugin, found by its login tag.
 */
public interface AccountPluginProtocol {
	String getLoginTag();

	boolean isLogined(Activity activity);
}
