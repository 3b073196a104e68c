/*
 * Initialises the SDK when the application process starts. It registers an init callback that
 * records success or failure in DDSDKCore. It then loads the app id, key, debug flag and
 * third-party ids from the JSON asset ddParam.config, or from manifest meta-data if that fails,
 * and saves them through AppInfo.save before ddOpenInit. After init it starts optional
 * crash-reporting, push and analytics components by reflection.
 */
package com.wellaza.sdk.core.openApi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ReflectUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class DDApplication extends MultiDexApplication {

	private static String TAG = "DDOneSDK--" + DDApplication.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		DDSdk.contextInited(this);
		// Registered before ddOpenInit below. Only its initSucceed and initFailed change
		// DDSDKCore's init state.
		DDSdk.getInstance().ddOpenRegisterInitCallBack(new SDKInterface.InitCallBack() {

			@Override
			public void LogoutSucceed() {
				Log.e(TAG, "DDApplication LogoutSucceed");
			}

			@Override
			public void LogoutFailed(String msg) {}

			@Override
			public void initFailed(String msg) {
				LogUtil.e(TAG, "initFailed");
				DDSDKCore.getInstance().setDDSdkInitState(false);
			}

			@Override
			public void initSucceed(String msg) {
				LogUtil.e(TAG, "initSucceed");
				DDSDKCore.getInstance().setDDSdkInitState(true);
			}

			@Override
			public void commonCallBack(String msg) {}

			@Override
			public void switchAccount(boolean isSucceed, String uid, String sessionId, String openId) {}
		});

		/* get Channel Name */
		String channelName = DDSdk.getInstance().ddGetChannelName();
		/* get metaData */
		String buglyAppId = null;
		String talkingDataId = null;
		String talkingDataCpaId = null;
		boolean isDebug = false;

		// Becomes true only when every key below was read and AppInfo.save ran. getString and
		// getInt throw when a key is missing, so one absent id sends the whole setup to the
		// manifest fallback.
		boolean isInit = false;
		try {
			InputStream is = getAssets().open("ddParam.config");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			StringBuffer sb = new StringBuffer();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			JSONObject jo = new JSONObject(sb.toString());
			LogUtil.e(TAG, "ddParam:" + jo.toString());
			// optBoolean gives false when dd_app_debug is absent instead of throwing.
			isDebug = jo.optBoolean("dd_app_debug");
			talkingDataId = jo.getString("talking_data_id");
			talkingDataCpaId = jo.getString("talking_data_cpa_id");
			buglyAppId = jo.getString("bugly_appid");
			AppInfo.save(jo.getInt("dd_app_id"), jo.getString("dd_app_key"), isDebug);
			isInit = true;
		} catch (Exception e) {
			Log.e(TAG, "[DDSdk Error]:ddParam.config not exist or parse fail");
		}

		// fall back to the manifest meta-data when the config asset is missing or invalid
		if (!isInit) {
			try {
				final ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo.metaData != null) {
					// Bundle getters return 0, null or false for missing keys, so a partial
					// manifest still saves those defaults.
					int appID = appInfo.metaData.getInt("dd_app_id");
					String appKey = appInfo.metaData.getString("dd_app_key");
					isDebug = appInfo.metaData.getBoolean("dd_app_debug");
					AppInfo.save(appID, appKey, isDebug);
					talkingDataId = appInfo.metaData.getString("TALKING_DATA_ID");
					talkingDataCpaId = appInfo.metaData.getString("TALKING_DATA_CPA_ID");
					buglyAppId = appInfo.metaData.getString("BUGLY_APPID");
				} else {
					// Values already read from the asset before it failed, such as isDebug or the
					// analytics ids, are kept on this path.
					Log.e(TAG, "[DDSdk Error]:param mate data not exist or parse fail");
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "[DDSdk Error]:param mate data not exist or parse fail");
			}
		}

		try {
			// An exception here is recorded as a failed init, and the component setup below still
			// runs.
			DDSdk.getInstance().ddOpenInit();
		} catch (Exception e) {
			e.printStackTrace();
			DDSDKCore.getInstance().setDDSdkInitState(false);
		}

		// Each optional component is referenced only by class name and started only when its id is
		// non-empty. channelName is passed as is here, even if empty.
		if (!TextUtils.isEmpty(buglyAppId)) {
			ReflectUtil.invokeFunction("com.wellaza.ddbugly.DDBugly", "init", new Class[] { Context.class, String.class, String.class, boolean.class },
					getApplicationContext(), buglyAppId, channelName, isDebug);
		}

		// Push setup needs no id: it runs on every start with isDebug, and its result is only
		// logged.
		if (ReflectUtil.invokePushInit(isDebug)) {
			LogUtil.d(TAG, "push init success");
		} else {
			LogUtil.d(TAG, "push init fail");
		}

		LogUtil.d(TAG, "TDCpaAppId : " + talkingDataCpaId);
		if (!TextUtils.isEmpty(talkingDataId)) {
			// An empty channel name is sent as "Unknow" to both analytics inits.
			ReflectUtil.invokeFunction("com.tendcloud.tenddata.TalkingDataGA", "init", new Class[] { Context.class, String.class, String.class },
					getApplicationContext(), talkingDataId, TextUtils.isEmpty(channelName) ? "Unknow" : channelName);
		}

		if (!TextUtils.isEmpty(talkingDataCpaId)) {
			ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa", "init", new Class[] { Context.class, String.class, String.class },
					getApplicationContext(), talkingDataCpaId, TextUtils.isEmpty(channelName) ? "Unknow" : channelName);

		}

	}

}
