package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for GCM's client GCMRegistrar: the registration id and the registered-on-server flag
 * live in SharedPreferences. The GCM server is not rebuilt: register() answers as it would, by
 * starting the app's GCMIntentService with a REGISTRATION intent that carries a new id.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	public static void checkDevice(Context context) {
		// Only the API level is checked here, whereas GCM's checkDevice also throws when the
		// Google services framework package is absent.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	/**
	 * The manifest must declare the app's C2D_MESSAGE permission and its GCMIntentService.
	 */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		try {
			context.getPackageManager().getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
			context.getPackageManager().getServiceInfo(new ComponentName(
					packageName, packageName + ".GCMIntentService"), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application manifest is missing " + e.getMessage());
		}
	}

	/**
	 * The sender ids are ignored, and no request leaves the device.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.INTENT_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "APA91" + UUID.randomUUID());
		context.startService(intent);
	}

	public static void onDestroy(Context context) {
		// The real client unregisters its retry receiver here; this stand-in has none.
	}

	/**
	 * No app-version check is made, so a stored id survives an app update here, unlike GCM, which
	 * returns "" after one.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
