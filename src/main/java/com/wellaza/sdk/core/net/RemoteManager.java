/*
 * Resolves server URLs for login, payment orders, consume callbacks and push registration. Each
 * URL uses an override set through the setters when one exists, and otherwise the debug or release
 * default picked by DDSDKCore's debug flag. The order and consume URLs share one stored payment
 * base and differ only in their path suffix.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.util.LogUtil;

public class RemoteManager {

	private static String TAG = "ddOneSDK--" + RemoteManager.class.getSimpleName();

	private static RemoteManager mRemoteManager;

	private static String DEFAUTE_LOGIN_URL = "https://passport.example:8443/client_api.php?ver=5";
	private static String DEFAUTE_PAY_URL = "https://payment.example";
	private static String PAY_URL_SUFFIX = "/payment/generate_channel_order/";
	private static String CONSUME_URL_SUFFIX = "/callback/midas_callback/";
	
	private String mLoginUrl = null;
	private String mPayUrl = null;
	private String mPushRegisterUrl = null;

	private static String DEBUG_DEFAUTE_LOGIN_URL = "http://passport-dev.example:8000/client_api.php?ver=5";
	private static String DEBUG_DEFAUTE_PAY_URL = "https://payment-sandbox.example";

	private static final String API_ADD_DEVICE_PRO = "https://registering-device.example/register";
	private static final String API_ADD_DEVICE_DEV = "https://registering-device-sandbox.example/register";
	
	/**
	 * Read once in the constructor, so DDSDKCore's debug flag must be set before the first
	 * getInstance, and the choice holds for the singleton's lifetime.
	 */
	private boolean mDebug = false;

	private RemoteManager() {
		mDebug = DDSDKCore.getInstance().getDebug();
		LogUtil.e(TAG, "remote magager debug modle:" + mDebug);
	}

	public static RemoteManager getInstance() {
		if (mRemoteManager == null) {
			synchronized (RemoteManager.class) {
				if (mRemoteManager == null) {
					mRemoteManager = new RemoteManager();
				}
			}
		}
		return mRemoteManager;
	}

	/**
	 * The push register URL from ddSetting.config when set there, else the debug or release default.
	 */
	public String getPushRegisterUrl() {
		if (mPushRegisterUrl != null) {
			return mPushRegisterUrl;
		}
		return mDebug ? API_ADD_DEVICE_DEV : API_ADD_DEVICE_PRO;
	}

	public void setPushRegisterUrl(String pushRegisterUrl) {
		mPushRegisterUrl = pushRegisterUrl;
	}
	
	public String getLoginUrl() {
		if (mDebug) {
			// The first call stores the default in mLoginUrl. A later setRemotUrl with null makes
			// the next call choose the default again.
			mLoginUrl = mLoginUrl == null ? DEBUG_DEFAUTE_LOGIN_URL : mLoginUrl;
		} else {
			mLoginUrl = mLoginUrl == null ? DEFAUTE_LOGIN_URL : mLoginUrl;
		}
		return mLoginUrl;
	}

	public String getmPayUrl() {
		if (mDebug) {
			mPayUrl = mPayUrl == null ? DEBUG_DEFAUTE_PAY_URL : mPayUrl;
		} else {
			mPayUrl = mPayUrl == null ? DEFAUTE_PAY_URL : mPayUrl;
		}
		
		// Base and suffix are joined as they are, so a base ending in '/' yields '//' before the
		// path.
		return mPayUrl + PAY_URL_SUFFIX;
	}
	
	public String getConsumeUrl() {
		if (mDebug) {
			mPayUrl = mPayUrl == null ? DEBUG_DEFAUTE_PAY_URL : mPayUrl;
		} else {
			mPayUrl = mPayUrl == null ? DEFAUTE_PAY_URL : mPayUrl;
		}
		// Shares mPayUrl with getmPayUrl, so one setRemotUrl(login, pay) moves both the order and
		// consume endpoints.
		return mPayUrl + CONSUME_URL_SUFFIX;
	}

	public void setRemotUrl(String loginUrl) {
		mLoginUrl = loginUrl;
	}

	public void setRemotUrl(String loginUrl, String payUrl) {
		mLoginUrl = loginUrl;
		mPayUrl = payUrl;
	}

}
