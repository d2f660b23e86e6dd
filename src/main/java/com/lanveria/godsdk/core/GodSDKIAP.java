/*
 * Routes in-app payment requests to payment plugins, which are chosen by a payment-mode key
 * (pmode). A lazily created singleton builds two things on first use: a map from each pmode to the
 * plugin class that declared it, and a priority list of pmodes whose first entry is the default.
 * requestPay checks that GodSDK is initialized and, when the plugin reports a login tag, that the
 * account is logged in, then calls the plugin's pay by reflection. requestPayDirectly first
 * fetches an order from the order endpoint by HTTP GET, then merges the returned fields into the
 * parameters and pays. Failures reach the shared IAPListener on the main thread as a
 * CallbackStatus.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.HttpTask;
import com.lanveria.godsdk.core.utils.HttpUtils;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GodSDKIAP implements IIAPPlugin {

	private IAPListener mIAPListener = null;
	/**
	 * Maps each pmode token to the configured class name of the plugin that declared it; built
	 * once by initSupportingPmodes and left partial or empty if loading throws.
	 */
	private Map<String, String> mSupportingPmodesMap;
	/**
	 * Pmodes in the order their plugins appear in GodSDK's full plugin list; duplicates are kept,
	 * and the first entry is the default pmode.
	 */
	private List<String> mPmodePriorityList;
	private static final String TAG = "GodSDKIAP";
	private boolean mDebugMode = false;
	private Debug mDebug;
	private final String URL = "http://paycenter.example/godpay/pay";

	private static final Class IAP_PLUGIN_PROTOCOL = IAPPluginProtocol.class;
	
	private static GodSDKIAP instance = null;

	/**
	 * Takes the lock in syncInit only while no instance exists yet, so later calls return without
	 * synchronizing.
	 */
	public static GodSDKIAP getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new GodSDKIAP();
		}
	}

	private GodSDKIAP() {
		mDebug = new Debug(this);
	}

	@Override
	public void requestPay(final Activity activity, String params, final String pmode) {
		mDebug.i("GodSDKAccount.requestPay parmas == " + params
				+ ", pmode = " + pmode);
		IAPListener iapListener = getIAPListener();
		// When GodSDK is not initialized and a listener is set, payment stops and the failure goes
		// out as main status 20100 with sub-status -4.
		if (!GodSDK.getInstance().isInitSuccess() && iapListener != null) {
			GodSDK.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(20100);
					status
							.setSubStatus(-4);
					status.setMsg("支付失败，GodSDK未初始化");
					mIAPListener.onPayFailed(status, pmode);
				}
			});
			return;
		}
		// A null or empty tag means the plugin needs no login, or the lookup threw, and payment
		// goes straight to pay; a non-empty tag is passed to GodSDKAccount to check the login
		// state.
		final String loginTag = isLoginRequired(pmode);
		if(!TextUtils.isEmpty(loginTag)){
			boolean bIsLogined = GodSDKAccount.getInstance().isLogined(
					activity, loginTag);
			if (bIsLogined) {
				pay(activity, params, pmode);
			} else {
				// Sub-status -3 marks a pmode that requires login when the user is not logged in.
				if (iapListener != null) {
					GodSDK.runOnMainThread(new Runnable() {
						
						@Override
						public void run() {
							CallbackStatus status = CallbackStatus.obtain();
							status.setMainStatus(20100);
							status
									.setSubStatus(-3);
							status.setMsg("支付需要登录，但未登录");
							mIAPListener.onPayFailed(status, pmode);
						}
					});
				}
			}
		}else{
			pay(activity, params, pmode);
		}
	}
	
	/**
	 * Applies the same initialization and login gates as requestPay, but creates a server order
	 * before paying; exceptions while building the request are only printed, and no listener is
	 * told.
	 */
	@Override
	public void requestPayDirectly(final Activity activity, String params,
			final String pmode) {
		mDebug.i("GodSDKAccount.requestPayDirectly parmas == " + params
				+ ", pmode = " + pmode);
		IAPListener iapListener = getIAPListener();
		if (!GodSDK.getInstance().isInitSuccess() && iapListener != null) {
			GodSDK.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(20100);
					status
							.setSubStatus(-4);
					status.setMsg("支付失败，GodSDK未初始化");
					mIAPListener.onPayFailed(status, pmode);
				}
			});
			return;
		}
		final String loginTag = isLoginRequired(pmode);
		if(!TextUtils.isEmpty(loginTag)){
			boolean bIsLogined = GodSDKAccount.getInstance().isLogined(
					activity, loginTag);
			if (bIsLogined) {
				try {
					createOrderAndPay(activity, params, pmode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (iapListener != null) {
					GodSDK.runOnMainThread(new Runnable() {
						
						@Override
						public void run() {
							CallbackStatus status = CallbackStatus.obtain();
							status.setMainStatus(20100);
							status
									.setSubStatus(-3);
							status.setMsg("支付需要登录，但未登录");
							mIAPListener.onPayFailed(status, pmode);
						}
					});
				}
			}
		}else{
			try {
				createOrderAndPay(activity, params, pmode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads pmode from the JSON params; invalid JSON or a missing pmode gives sub-status -2 with a
	 * null pmode, delivered on the calling thread rather than posted to the main thread.
	 */
	@Override
	public void requestPay(Activity activity, String params) {
		String pmode;
		try {
			pmode = new JSONObject(params).getString("pmode");
			requestPay(activity, params, pmode);
		} catch (JSONException e) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(20100);
			status.setSubStatus(-2);
			status.setMsg("支付参数异常，没有pmode字段");
			if (mIAPListener != null) {
				mIAPListener.onPayFailed(status, null);
			}
		} 
	}
	
	@Override
	public void requestPayDirectly(Activity activity, String params) {
		String pmode;
		try {
			pmode = new JSONObject(params).getString("pmode");
			requestPayDirectly(activity, params, pmode);
		} catch (JSONException e) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(20100);
			status.setSubStatus(-2);
			status.setMsg("支付参数异常，没有pmode字段");
			if (mIAPListener != null) {
				mIAPListener.onPayFailed(status, null);
			}
		} 
	}
	
	/**
	 * Converts the JSON params to a map, issues an asynchronous GET built from that map, and
	 * continues in onPostExecute, so the payment starts only after the order response arrives.
	 */
	private void createOrderAndPay(final Activity activity, String params, final String pmode) throws Exception {
		
		 // 把json转换为hashmap
        final HashMap<String, String> parameterMap = HttpUtils.jsonStrToMap(params);
		final String orderUrl = HttpUtils.genURL(activity, URL, parameterMap);
		HttpTask httpTask = new HttpTask(activity) {

			@Override
			protected void onPostExecute(Bundle result) {
				if (result == null) { 
					mDebug.d("create order failed,maybe network is disconnected");
					responseCallbackPay(20100, -2, "创建订单失败");
				} else {
					try{
						String body = new String(result.getByteArray("http_body"), "UTF-8");
						JSONObject json = new JSONObject(body);
						String ret = json.getString("ret");
	                    String retmsg = json.getString("retmsg");
	                
	                    // Only ret "0" counts as success; any other value forwards the server's
	                    // retmsg as the failure message.
	                    if ("0".equals(ret)) {
	                        String sms = json.getString("sms");
	                        String url = json.getString("url");
	                        String paytype = json.getString("paytype");
	                        String order = json.getString("url");
	                        String receiver = json.getString("receiver");
	                        String ext = json.getString("ext");
	                        String orderPmode = json.getString("pmode");
	                        
	                        parameterMap.put("sms", sms);
	                        parameterMap.put("url", url);
	                        parameterMap.put("paytype", paytype);
	                        parameterMap.put("order", order);
	                        parameterMap.put("receiver", receiver);
	                        parameterMap.put("ext", ext);
	                        // The map keeps the caller's pmode, but pay is routed with the
	                        // server's pmode; for example, a request for pmode A that returns
	                        // pmode B is handled by B's plugin with "pmode":"A" in its parameters.
	                        parameterMap.put("pmode", pmode);
	                        
	                        // 创建支付需要的参数
	                        String orderParams = new JSONObject(parameterMap).toString();
	                        pay(activity, orderParams, orderPmode);
	                    } else {
	                        mDebug.d("create order failed:" + retmsg);
	                        responseCallbackPay(20100, -2, retmsg);
	                    }
		           		
			    	} catch (Exception e) {
			    		e.printStackTrace();
		                mDebug.d("parse order response error:" + e.getMessage());
		                responseCallbackPay(20100, -2, "解析订单参数异常");
			        }
		        }
		    }
		    		        
		};
		httpTask.doGet(orderUrl);
	}
	
	/**
	 * Posts a failure with the given main and sub status and a null pmode to the main thread;
	 * nothing is posted when no listener is set.
	 */
	public void responseCallbackPay(final int main, final int sub, final String msg){
		IAPListener listener = getIAPListener();
		if (listener != null) {
			GodSDK.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(main);
					status
							.setSubStatus(sub);
					status.setMsg(msg);
					mIAPListener.onPayFailed(status, null);
				}
			});
		}
	}
	
	/**
	 * Resolves the plugin through the pmode map and invokes IAPPluginProtocol.pay(Activity,
	 * String, IAPListener) on its IAP object; the shared listener is passed in, so the plugin
	 * reports the outcome itself.
	 */
	private void pay(final Activity activity, String params, final String pmode) {
		try {
			SDKPluginProtocol pluginObject = getPluginObjectByPmode(pmode);
			Object plugin = pluginObject.getPluginByType(PluginType.IAP);
			ReflectUtils.invokeMethod(IAP_PLUGIN_PROTOCOL, "pay",
					new Class[] { Activity.class, String.class, IAPListener.class }, plugin,
					new Object[] { activity, params, mIAPListener });
		} catch (Exception e) {
			mDebug.e("GodSDKIAP.pay Exception", e);
			final IAPListener iapListener = getIAPListener();
			if (iapListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(20100);
						status.setSubStatus(-2);
						status.setMsg("请求支付异常");
						mIAPListener.onPayFailed(status, pmode);
					}
				});
			}
		}
	}
	
	
	/**
	 * Returns the plugin's login tag, or null when the pmode cannot be resolved or the reflective
	 * call throws.
	 */
	private String isLoginRequired(String pmode) {
		String tag = null;
		try {
			SDKPluginProtocol pluginObject = getPluginObjectByPmode(pmode);
			Object plugin = pluginObject.getPluginByType(PluginType.IAP);
			tag = (String) ReflectUtils.invokeMethod(IAP_PLUGIN_PROTOCOL, "isLoginRequired",
					null, plugin, null);
			mDebug.i("GoDSDKIAP isLoginRequired == " + tag);
		} catch (Exception e) {
			mDebug.e("GoDSDKIAP getPmode isLoginRequired", e);
		}
		return tag;
	}
	
	@Override
	public void setIAPListener(IAPListener listener) {
		this.mIAPListener = listener;
	}

	IAPListener getIAPListener() {
		return mIAPListener;
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebugMode = debug;
	}

	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

	@Override
	public String getDebugTag() {
		return TAG;
	}

	@Override
	public PluginType getPluginType() {
		return PluginType.IAP;
	}

	@Override
	public Set<String> getSupportingPmodes() {
		// The returned set is a view of the shared map's keys, not a copy.
		Map<String, String> pmodeClassNameMap = getSupportingPmodesMap();
		Set<String> set = pmodeClassNameMap.keySet();
		return set;
	}

	private Map<String, String> getSupportingPmodesMap() {
		if (mSupportingPmodesMap == null) {
			initSupportingPmodes();
		}
		return mSupportingPmodesMap;
	}

	/**
	 * Synchronized, and checks the map again inside, so that concurrent first callers build it
	 * only once.
	 */
	private synchronized void initSupportingPmodes() {
		if (mSupportingPmodesMap == null) {
			mSupportingPmodesMap = new HashMap<String, String>();
			try {
				List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance()
						.getPluginListByType(this);
				for(GodSDKConfigParser.Plugin plugin:pluginList){
		            String className = plugin.getClassName();
					// A plugin whose getPmode returns null makes trim throw; the outer catch then
					// stops the loop, and the map keeps only the entries added by earlier plugins.
					String pmodeStrs = getPmodeByClassName(className).trim();
					if (!TextUtils.isEmpty(pmodeStrs)) {
						// Splits on comma, underscore, hyphen or semicolon; for example "a,b;c"
						// gives a, b and c, and empty tokens from "a,,b" are skipped. If two
						// plugins declare the same pmode, the later one wins.
						String pmodes[] = pmodeStrs.split("[,_\\-;]");
						for (String pmode : pmodes) {
							if(!TextUtils.isEmpty(pmode)) {
								mSupportingPmodesMap.put(pmode, className);
							}
						}
					}
				}
			} catch (Exception e) {
				mDebug.e("initSupporingLoginTags Exception", e);
			}
		}
	}


	/**
	 * Asks the plugin's IAP object for its pmode string by reflection; returns null on any
	 * exception.
	 */
	private String getPmodeByClassName(String className) {
		String pmode = null;
		try {
			SDKPluginProtocol sdkPluginProtocol = GodSDK.getInstance()
					.getPluginObjectByClassName(className);
			Object plugin = sdkPluginProtocol.getPluginByType(PluginType.IAP);
			pmode = (String) ReflectUtils.invokeMethod(IAP_PLUGIN_PROTOCOL,
					"getPmode", null, plugin, null);

		} catch (Exception e) {
			mDebug.e("getPmodeByClassName Exception", e);
		}
		return pmode;
	}

	/**
	 * An unknown pmode passes a null class name on to GodSDK, and the caller's catch handles
	 * whatever results.
	 */
	private SDKPluginProtocol getPluginObjectByPmode(String pmode) throws Exception {
		Map<String, String> pmodeClassNameMap = getSupportingPmodesMap();
		String className = pmodeClassNameMap.get(pmode);
		return GodSDK.getInstance().getPluginObjectByClassName(className);
	}

	/**
	 * The list is built on the first call only; returns null when no pmode could be collected.
	 */
	@Override
	public String getDefaultPmode() {
		if (mPmodePriorityList == null) {
			initDefaultPmodePriorityList();
		}
		mDebug.i("getDefaultLoginTag mLoginTagPriorityList == "
				+ mPmodePriorityList);
		return mPmodePriorityList != null && mPmodePriorityList.size() > 0 ? mPmodePriorityList
				.get(0) : null;
	}

	/**
	 * Scans every configured plugin, not just the IAP ones, and keeps those whose numeric type has
	 * the IAP bit set; for example, type "3" passes (3 & 2 == 2) and "1" is skipped.
	 */
	private synchronized void initDefaultPmodePriorityList() {
		if (mPmodePriorityList == null) {
			mPmodePriorityList = new ArrayList<String>();
		}
		List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginList();
		try {
			for(GodSDKConfigParser.Plugin plugin:pluginList){
				try {
					int type = Integer.valueOf(plugin.getPluginType());
					int supportType = getPluginType().getType();
					boolean bIsSupport = (type & supportType) == supportType;
					if (bIsSupport) {
						String className = plugin.getClassName();
						String pmodeStrs = getPmodeByClassName(className).trim();
						if (!TextUtils.isEmpty(pmodeStrs)) {
							String pmodes[] = pmodeStrs.split("[,_\\-;]");
							for (String pmode : pmodes) {
								if(!TextUtils.isEmpty(pmode)) {
									mPmodePriorityList.add(pmode);
								}
							}
						}
						mDebug.i("initDefaultPmodePriorityList pmodes list="
								+ Arrays.asList(mPmodePriorityList));
					}
				} catch (NumberFormatException e) {
					mDebug.e(
							"initDefaultPmodePriorityList Plugin Type NumberFormatException plugin.getPluginType() = "
									+ plugin.getPluginType(), e);
				}
			}
		} catch (Exception e) {
			mDebug.e("initDefaultPmodePriorityList Exception", e);
		}
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		String pmode = getDefaultPmode();
		return TextUtils.isEmpty(pmode) ? false : isSupportMethod(pmode, methodName);
	}

	@Override
	public boolean isSupportMethod(String pmode, String methodName) {
		boolean bIsSupport = true;
		try {
			Map<String, String> pmodeClassNameMap = getSupportingPmodesMap();
			String className = pmodeClassNameMap.get(pmode);
			SDKPluginProtocol sdkPluginProtocol = GodSDK.getInstance()
					.getPluginObjectByClassName(className);
			Object plugin = sdkPluginProtocol
					.getPluginByType(PluginType.IAP);
			// Replaces the configured class name with the IAP object's own class, because the
			// method is searched on that object rather than on the SDK plugin.
			className = plugin.getClass().getName();
			mDebug.i("isSupportMethod className == " + className
					+ " isLocalClass == "
					+ plugin.getClass().isLocalClass()
					+ ", isMemberClass == "
					+ plugin.getClass().isMemberClass());
			Method method = ReflectUtils.getMethod(className, methodName,
					new Class[] { Map.class, SpecialMethodListener.class });
			bIsSupport = method == null ? false : true;
		} catch (Exception e) {
			mDebug.e("isSupportMethod Exception", e);
			bIsSupport = false;
		}
		return bIsSupport;
	}

	@Override
	public Object callSpecialMethod(String methodName, Map params,
			final SpecialMethodListener listener) {
		String pmode = getDefaultPmode();
		return TextUtils.isEmpty(pmode) ? null : callSpecialMethod(pmode, methodName, params, listener);
	}

	@Override
	public Object callSpecialMethod(String pmode, String methodName, Map params,
			final SpecialMethodListener listener) {
		Object result = null;
		try {
			Map<String, String> pmodeClassNameMap = getSupportingPmodesMap();
			String className = pmodeClassNameMap.get(pmode);
			SDKPluginProtocol sdkPluginProtocol = GodSDK.getInstance()
					.getPluginObjectByClassName(className);
			Object plugin = sdkPluginProtocol
					.getPluginByType(PluginType.IAP);
			className = plugin.getClass().getName();
			result = ReflectUtils.invokeMethod(className, methodName,
					new Class[] { Map.class, SpecialMethodListener.class },
					plugin, new Object[] { params, listener });
		} catch (Exception e) {
			mDebug.e("callSpecialMethod " + methodName + "Exception", e);
			if (listener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(30100);
						status
								.setSubStatus(-2);
						status.setMsg("callSpecialMethod发生异常");
						listener.onCallFailed(status, null);
					}
				});
			}
		}
		return result;
	}

}
