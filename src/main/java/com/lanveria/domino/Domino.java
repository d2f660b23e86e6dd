/*
 * Main game activity that starts analytics, push-message registration and the permission flow in
 * onCreate, registers the native plugins, and handles screen orientation and volume keys. Static
 * fields (the activity in STATIC_REF, regId, jumpContent, the tracker and the host IP) are filled
 * during onCreate and read through static getters by other classes, so those getters only give
 * meaningful values after the activity has been created. GCMIntentService also writes regId when
 * registration completes, and the notifications it builds relaunch this activity with the jump,
 * mid and msgid extras read here. The orientation choice is persisted in the SETTING preferences
 * and reapplied on each onStart.
 */
package com.lanveria.domino;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.cocoslib.active.ActivePlugin;
import com.lanveria.cocoslib.adSDKNormal.AdSDKNormalPlugin;
import com.lanveria.cocoslib.adsdk.AdSdkPlugin;
import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.lanveria.cocoslib.core.PluginManager;
import com.lanveria.cocoslib.facebook.FacebookPlugin;
import com.lanveria.cocoslib.godsdk.GodsdkBridge;
import com.lanveria.cocoslib.godsdk.GodsdkPlugin;
import com.lanveria.cocoslib.iab.InAppBillingPlugin;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Domino extends Cocos2dxActivityWrapper{
	private AudioManager audio = null;
	/**
	 * Wi-Fi address captured once in onCreate; it keeps this value until then and is set nowhere
	 * else.
	 */
	static String hostIpAddress = "0.0.0.0";
	public static Context STATIC_REF = null;
	public static String regId = "";
	/**
	 * Only a starting value; onStart replaces it with the stored preference, which defaults to
	 * sensor landscape.
	 */
	private static int ORIENTATION_ID = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	
	/**
	 * Non-null only while a server registration is running, so onDestroy cancels just an
	 * unfinished task.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	static String jumpContent = "";
	static GoogleAnalyticsTracker tracker;
	
	/**
	 * Casts the stored activity; returns null before the first onCreate has run.
	 */
	public static Cocos2dxActivityWrapper getContext() {
		return (Cocos2dxActivityWrapper) STATIC_REF;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		hostIpAddress = getHostIpAddress();
		// Published here so static helpers such as DominoUnityAd and DominoUtil can reach the
		// activity.
		STATIC_REF = this;
		audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Makes the hardware volume keys target the music stream, matching the handling in
		// onKeyDown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		UmengBridge.init(getString(R.string.umeng_appkey), GodsdkBridge.getChannelId());
		
		// Extras are present when the activity is launched from a notification built by
		// GCMIntentService.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// May be null when the key is absent; getJumpContent turns that into an empty string.
			jumpContent = bundle.getString("jump");
			final String mid = bundle.getString("mid");
			final String msgid = bundle.getString("msgid");
			// The delivery receipt is sent only when both ids are non-empty, and it runs on the GL
			// thread rather than the UI thread.
			if (mid != null && msgid != null && !mid.isEmpty() && !msgid.isEmpty()) {
				runOnGLThread(new Runnable() {

					@Override
					public void run() {
						CommonUtilities.notifyServer(mid, msgid);
					}
				});
			}
		}
		tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker != null) {
			tracker.startNewSession("UA-XXXXXXXX-X", this);
			tracker.dispatch();
		}
		trackEvent("clicks", "lauchGame", "lifetime", 1);

		// Google Cloud Messaging
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.lanveria.domino.DISPLAY_MESSAGE"));
			regId = GCMRegistrar.getRegistrationId(this);
			// An empty id means the device has never registered; registration then completes
			// asynchronously in GCMIntentService.onRegistered, which sets regId.
			if (regId.equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					Log.i("Domino GCM", "registered device (regId = " + regId + ")");
				} else {
					// The device already has an id but the app server has not recorded it, so it
					// is sent from a background thread.
					final Context domino = this;
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							ServerUtilities.register(domino, regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Cleared so that onDestroy does not try to cancel a task that has
							// already finished.
							mRegisterTask = null;
						}
					};
					mRegisterTask.execute(null, null, null);
				}
			}
		} catch (Exception e) {
		}
		
		// The explanation dialog is shown until the user has agreed once; after that, permissions
		// are requested directly on every start.
		SharedPreferences preferences = getSharedPreferences(
				"permission", MODE_PRIVATE);
		boolean isApprove = preferences.getBoolean(
				"isApprove", false);
		
		if(!isApprove){
			showPermissionDialog();
		}else{
			requestPermissions();
		}
	}
	
	private void requestPermissions(){
		// Runtime checks exist only from API 23; earlier versions grant manifest permissions at
		// install time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			String[] permissions2check = {"android.permission.READ_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
			List<String> permissions2request = new ArrayList<String>();
			for(String permission : permissions2check){
				if(checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED){
					permissions2request.add(permission);
				}
			}
			
			String[] requestArray = permissions2request.toArray(new String[permissions2request.size()]);
			// Uses request code 100; when all four permissions are already granted, no system
			// prompt appears.
			if(permissions2request.size() > 0) requestPermissions(requestArray, 100);
		}
	}
	
	private void showPermissionDialog(){
		// The negative button carries the agree label and the positive button the refuse label, so
		// the handlers follow the labels, not the button roles; the dialog is not cancelable, so
		// the user must pick one.
		new AlertDialog.Builder(this)
		.setMessage(R.string.permission_explain)
		.setNegativeButton(R.string.agree, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//保存权限认证信息
				SharedPreferences share = getSharedPreferences("permission", MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putBoolean("isApprove", true);
				// commit writes synchronously, so the flag is stored before the permission prompt
				// appears.
				editor.commit();
				
				dialog.dismiss();
				requestPermissions();
			}
		})
		.setPositiveButton(R.string.refuse, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Refusing closes the activity; the flag stays false, so the dialog returns on the
				// next launch.
				Domino.this.finish();
			}
		})
		.setCancelable(false)
		.show();
	}

	public static String getRegId(){
		return regId;
	}

	public static String getJumpContent(){
		return jumpContent != null ? jumpContent:"";
	}
	public static void trackEvent(String category, String action , String label, int value) {
		if (tracker != null)
			tracker.trackEvent(category, action, label, value);
	}
	public static String getSystemMemoryInfo() {
		ActivityManager actMan = (ActivityManager)getContext(). getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actMan.getMemoryInfo(memInfo);
		// availMem is in bytes, and shifting right by 10 gives kibibytes, e.g. 2,097,152 bytes
		// becomes "2048".
		String str = "" + (memInfo.availMem >> 10);
		return str;
	}	

	/**
	 * Registers each plugin under a string key; the ad plugins get their ids and exit-dialog
	 * labels from string resources before they are added.
	 */
	@Override
	protected void onSetupPlugins(PluginManager pluginManager) {
		// google支付
		pluginManager.addPlugin("IN_APP_BILLING", new InAppBillingPlugin(
				getString(R.string.google_public_key),true));
		// facebook
		pluginManager.addPlugin("FACEBOOK", new FacebookPlugin());
		AdSdkPlugin adPlugin = new AdSdkPlugin();
		adPlugin.setFbAppId(getString(R.string.facebook_app_id));
		pluginManager.addPlugin("ADSDK", adPlugin);
		
		AdSDKNormalPlugin adNormal = new AdSDKNormalPlugin(
				getString(R.string.adsdkNormal_app_id),
				getString(R.string.adsdkNormal_app_sec));
		adNormal.setExitConfirmStrId(R.string.adsdkNormal_exit_leftTxt);
		adNormal.setExitCancelStrId(R.string.adsdkNormal_exit_rightTxt);
		pluginManager.addPlugin("ADSDK_NORMAL", adNormal);
		pluginManager.addPlugin("GODSDK", new GodsdkPlugin());
		// active
		pluginManager.addPlugin("ACTIVE", new ActivePlugin());
	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences preferences = getContext().getSharedPreferences("SETTING", MODE_PRIVATE);
		// Reapplied on every start so that a choice saved by setOrientation survives restarts.
		ORIENTATION_ID = preferences.getInt("ORIENTATION_ID", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setRequestedOrientation(ORIENTATION_ID);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UmengBridge.registOnResume();
	}
	
	/**
	 * true lets the sensor flip between both landscape directions, while false locks to one
	 * landscape direction; the choice is applied at once and persisted for onStart.
	 */
	public static void setOrientation(boolean isRotate){
		if (isRotate) {
			ORIENTATION_ID = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else {
			ORIENTATION_ID = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		// Needs the activity to have been created, because getContext returns null before that.
		getContext().setRequestedOrientation(ORIENTATION_ID);

		SharedPreferences.Editor ed = getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit();
		ed.putInt("ORIENTATION_ID", ORIENTATION_ID);
		ed.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengBridge.registOnPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// Unregistering fails if the receiver was never registered, e.g. when the setup in
		// onCreate threw before registerReceiver; the error is only logged.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		trackEvent("clicks", "destroyGame",  "lifetime", 1);
		tracker.stopSession();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed (true) after the music volume is adjusted with the on-screen UI
		// and a sound; every other key goes to the superclass.
		boolean bRet = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}

	/**
	 * Returns true only for an active Wi-Fi or Ethernet connection; mobile data and no network
	 * both give false.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager connMgr = 
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);    

		if (connMgr != null) {
			final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			final ArrayList<Integer> allowedNetworkTypes = new ArrayList<Integer>();
			allowedNetworkTypes.add(ConnectivityManager.TYPE_WIFI);

			// TYPE_ETHERNET is read by reflection so older SDKs without it are tolerated
			try {
				final Field
				m = ConnectivityManager. class .getDeclaredField("TYPE_ETHERNET");
				// TYPE_ETHERNET is a static field, so the instance argument is null.
				allowedNetworkTypes.add(m.getInt(null));
			} catch (final NoSuchFieldException nsfe) {
			} catch (final IllegalAccessException iae) {
				throw new RuntimeException(iae);
			}

			if (networkInfo != null && allowedNetworkTypes.contains(networkInfo.getType())) {
				return true;
			}
		}

		return false;
	}

	public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		// the lowest byte holds the first octet
		String ipString = (ip & 0xff) + "."
				+ (ip >> 8 & 0xff) + "."
				+ (ip >> 16 & 0xff) + "."
				+ (ip >> 24 & 0xff);
		return ipString;
	}

	/**
	 * Returns the value cached in onCreate, not a fresh lookup.
	 */
	public static String getLocalIpAddress() {
		return hostIpAddress;
	}
	/**
	 * Receives the DISPLAY_MESSAGE broadcasts registered in onCreate and only briefly acquires and
	 * then releases a wake lock.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.release();
		}
	};

	private static native boolean nativeIsDebug();
	private static native boolean nativeIsLandScape();
}
