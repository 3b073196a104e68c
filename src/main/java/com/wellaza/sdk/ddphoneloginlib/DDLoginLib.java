/*
 * Provides static entry points for phone-number login, sending SMS codes, checking codes,
 * registration, password reset and local logout, all against the single login URL from
 * RemoteManager. Each request method first checks its inputs locally and reports the first failure
 * through its callback without sending anything. Otherwise it fills a map with a "method" name and
 * appInfo's game_id, formats and signs the map with CipherUtil, and queues a DDStringRequest on
 * the shared NetWorkVolley instance. Replies are parsed as JSON: status 1 is success, other
 * statuses give the server's "data.msg" with its "error" code, and unparsable replies give code
 * -10. setAppInfo must run before any request, and login or registration stores the session that
 * DDLogOutApi clears.
 */
package com.wellaza.sdk.ddphoneloginlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellaza.sdk.core.collection.BiTagListener;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.ResourceLoader;
import com.wellaza.sdk.ddphoneloginlib.utils.LocalStorageUtils;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.VolleyError;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so each process holds a single session, one activity and one app
 * configuration, shared by every caller.
 */
public class DDLoginLib {
	/**
	 * The activity is read by showLoginWelcome and by DDSendSignCode to get the device id;
	 * setActivity sets it and nothing here clears it.
	 */
	private static Activity BaseActivity;
	private static AppInfo appInfo;
	private static String TAG = DDLoginLib.class.getSimpleName();
	/**
	 * Assigned only by persistUserSession and set back to null only by DDLogOutApi.
	 */
	private static UserSession userSession = null;
	private static boolean debug = false;
	/**
	 * Passed with every mobile number to DeviceUtils.isChinaPhoneLegal; it stays null until
	 * setMobileNumberParten is called.
	 */
	public static String mobilePartten = null;
	/**
	 * Gates showLoginWelcome. Each DDLoginApi call overwrites it with its isShowLoading argument,
	 * so the last value also applies to the popup shown from onActivityResult.
	 */
	private static boolean ShowLoading = true;
	/**
	 * volatile makes a logout on any thread see the value last written by persistUserSession in a
	 * response callback.
	 */
	private static volatile boolean mIsLogin = false;
	/**
	 * onActivityResult calls this directly, so it must be assigned before a login result is
	 * delivered.
	 */
	public static DDPhoneLoginCallback mCallback;

	public interface DDPhoneRegisterCallback {
		void onSuccess(String mobile, String pwd, String fpid,String msg);

		void onFail(String msg);
	}

	/**
	 * The code given to onFail is a local check code (2200, 1105 or -100), -10 for an unparsable
	 * reply, -1000 for a transport error, or the server's "error" value.
	 */
	public interface DDPhoneLoginCallback {
		void onSuccess(UserSession session);

		void onFail(int code, String errorMsg);
		
		void onCancel();
	}

	public interface DDPhoneLogOutCallback {
		void onLogOutComplete();

		void onLogOutFail(String msg);
	}

	public interface DDPhoneSmsCallback {
		void onSuccess();

		void onFail(String msg);
	}

	public interface DDPhoneCheckCodeCallback {

		void onSuccess(String token);

		void onFail(String msg);

	}

	/**
	 * DDSendSignCode and DDMobileCheckVerifyCodeApi map these constants by name to the "type"
	 * strings "1" to "4", so reordering them does not change what is sent.
	 */
	public enum SmsType {
		REGISTER, RESET_PASSWORD, LINK_MOBILE,REGISTER_EMAIL
	}

	
	public static void setDebug(boolean isdebug) {
		debug = isdebug;
	}

	public static void setMobileNumberParten(String partten) {
		mobilePartten = partten;
	}

	public static boolean getDebug() {
		return debug;
	}

	public static void setActivity(Activity activity) {
		Log.e(TAG, TAG + ":setActivity");
		BaseActivity = activity;
	}
	
	public static Activity getActivity() { return BaseActivity; }

	/**
	 * Replaces appInfo with a new object on each call. Every request reads appInfo.appId, so a
	 * request sent before this call throws a NullPointerException; appkey is stored but never read
	 * in this class.
	 */
	public static void setAppInfo(String appid, String appkey) {
		Log.e(TAG, TAG + ":setAppInfo");
		appInfo = new AppInfo();
		appInfo.appId = appid;
		appInfo.appkey = appkey;
	}

	public static boolean isShowLoading() { return ShowLoading; }

	public static AppInfo getAppInfo() { return appInfo; }

	/**
	 * Checks run in this order: empty mobile gives 2200, empty password gives 1105, and a pattern
	 * mismatch gives -100. Each failure is reported synchronously and nothing is sent.
	 */
	public static void DDLoginApi(final String mobile, String password,
			final DDPhoneLoginCallback loginCallback,boolean isShowLoading) {
		if (TextUtils.isEmpty(mobile)) {
			loginCallback.onFail(2200,
					DDErrorCode.inquiryErrorMSG(2200));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			loginCallback.onFail(1105,
					DDErrorCode.inquiryErrorMSG(1105));
			return;
		}
		if (!DeviceUtils.isChinaPhoneLegal(mobilePartten,mobile)) {
			loginCallback.onFail(-100,
					DDErrorCode.inquiryErrorMSG(-100));
			return;
		}

		// Set before the request so that the popup after this login follows this call's choice.
		ShowLoading = isShowLoading;
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("method", "loginWithSms");
		params.put("game_id", appInfo.appId);
		params.put("password", password);
		params.put("mobile", mobile);
		// The map is complete before this point, so the body and the Authorization signature come
		// from the same entries.
		String paramString = CipherUtil.paramFormat(params);
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Authorization", CipherUtil.makeSignature(params));
		final DDStringRequest request = new DDStringRequest(RemoteManager
				.getInstance().getLoginUrl(), paramString, header,
				new BiTagListener<String>() {
					@Override
					public void onTagResponse(String body, Object tag) {
						try {
							JSONObject respone = new JSONObject(body);
							int status = respone.getInt("status");
							if (status == 1) {
								String data = respone.getString("data");
								// getString returns the "data" value as text, and an object value
								// is then parsed again on the next line.
								if (!TextUtils.isEmpty(data)) {
									JSONObject session = new JSONObject(data);
									// fpid and session_key fill both the session's own fields and
									// its channelUid and channelToken, so for phone logins the two
									// pairs hold equal values.
									persistUserSession(session,
											session.getString("fpid"),
											session.getString("session_key"),
											mobile);
									loginCallback.onSuccess(userSession);
									// The session is stored before onSuccess runs, and the popup
									// shows the fpid as the user's name.
									showLoginWelcome(userSession.getFpid());
								} else {
									// This branch runs with status 1, so the failure code passed
									// to the callback is 1.
									loginCallback.onFail(status, "获取登录信息失败");
								}
							} else {
								// A failure reply must contain an integer "error" and an object
								// "data" with "msg". For example, error 1001 with msg "x" gives
								// onFail(1001, "x[1001]"); if either field is missing, the catch
								// reports -10 instead.
								int error = respone.getInt("error");
								JSONObject errMsg = respone.getJSONObject("data");
								loginCallback.onFail(error,
										String.format("%s[%d]",
												errMsg.getString("msg"), error));
							}
						} catch (JSONException e) {
							// A JSONException rethrown by persistUserSession also ends up here, so
							// a session field of the wrong type is reported as -10 and the
							// previous session is kept.
							e.printStackTrace();
							loginCallback.onFail(
									-10,
									DDErrorCode.inquiryErrorMSG(-10));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// networkResponse is null when no HTTP response was received
						int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : -1;
						// For example, a 503 reply with a null message appends "[N:503,null]" to
						// the -1000 text.
						String volleyErr = String.format("[N:%d,%s]",statusCode,volleyError.getMessage());
						loginCallback.onFail(
								-1000,
								DDErrorCode.inquiryErrorMSG(-1000)+volleyErr);
					}
				});
		// This returns immediately, and the listeners above run later, when NetWorkVolley delivers
		// the reply.
		NetWorkVolley.getINSTANCE().addRquest(request);
	}

	/**
	 * Logout is local only: no request is sent. It fails whenever mIsLogin is false, and in this
	 * class only persistUserSession sets that flag to true.
	 */
	public static void DDLogOutApi(DDPhoneLogOutCallback logOutCallback) {
		if (!mIsLogin) {
			logOutCallback.onLogOutFail("未登录");
			return;
		} else {
			userSession = null;
			mIsLogin = false;
			// Removes the stored copy so storage matches the cleared in-memory session.
			LocalStorageUtils.wipe("sms_user_session");
			logOutCallback.onLogOutComplete();
		}
	}

	/**
	 * Builds userSession from the server JSON, persists it under "sms_user_session" and marks the
	 * user logged in. Optional fields keep their defaults when absent; a field of the wrong type is
	 * thrown to the caller, which reports the failure.
	 */
	private static void persistUserSession(JSONObject userJson,
			String channelUid, String channelToken, String mobile) throws JSONException {
		// A null userJson returns normally and leaves userSession and mIsLogin unchanged.
		if (userJson != null) {
			try {
				String fpid = userJson.getString("fpid");
				String token = userJson.getString("session_key");
				long exprieIn = 0;
				if (userJson.has("session_expire_in")) {
					exprieIn = userJson.getLong("session_expire_in");
				}
				// Converts the value to an absolute time in epoch milliseconds. For example,
				// session_expire_in 7200 at time T gives T + 7,200,000; without the field, the
				// expiry equals the current time.
				exprieIn = (exprieIn * 1000) + System.currentTimeMillis();
				long createTs = 0;
				if (userJson.has("created_ts")) {
					createTs = userJson.getLong("created_ts");
				}
				boolean isNew = false;
				if (userJson.has("is_new")) {
					isNew = userJson.getBoolean("is_new");
				}
				boolean isIdCard = false;
				if (userJson.has("is_verify_id_card")) {
					isIdCard = userJson.getBoolean("is_verify_id_card");
				}
				userSession = new UserSession(fpid, token, channelUid,
						channelToken, exprieIn, createTs, mobile,isNew,isIdCard);
				LocalStorageUtils.writeObject("sms_user_session",
						userSession);
				// Set only after the session has been built and written; a JSONException earlier
				// leaves the previous login state in place.
				mIsLogin = true;
			} catch (JSONException e) {
				e.printStackTrace();
				// The exception is rethrown so the response listener's catch reports it as a -10
				// failure.
				throw e;
			}
		}
	}

	/**
	 * Checks run in this order: empty mobile, null type, then pattern mismatch. Failures pass only
	 * a message, with no code.
	 */
	public static void DDSendSignCode(String mobile, SmsType type,
			final DDPhoneSmsCallback smsCallback) {
		if (TextUtils.isEmpty(mobile)) {
			smsCallback.onFail(DDErrorCode
					.inquiryErrorMSG(2200));
			return;
		}
		if (type == null) {
			smsCallback.onFail("验证码类型不能为空");
			return;
		}
		if (!DeviceUtils.isChinaPhoneLegal(mobilePartten,mobile)) {
			smsCallback.onFail(DDErrorCode
					.inquiryErrorMSG(-100));
			return;
		}

		// The default "1" covers REGISTER.
		String smstype = "1";
		if (type == SmsType.RESET_PASSWORD) {
			smstype = "2";
		} else if (type.equals(SmsType.LINK_MOBILE)) {
			smstype = "3";
		}else if (type == SmsType.REGISTER_EMAIL) {
			smstype = "4";
		} 

		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("method", "sendSms");
		params.put("game_id", appInfo.appId);
		params.put("mobile", mobile);
		params.put("type", smstype);
		// Reads the device id through the activity given to setActivity.
		String deviceId = DeviceUtils.getAndroidId(getActivity());
		// When no Android id is available, a random UUID is created once and saved under "uuid",
		// so later calls reuse it for as long as it stays stored.
		if (TextUtils.isEmpty(deviceId)) {
			String uuid = LocalStorageUtils.retrieve("uuid", null);
			if (!TextUtils.isEmpty(uuid)) { 
				deviceId = uuid;
			} else {
				deviceId = UUID.randomUUID().toString();
				LocalStorageUtils.save("uuid", deviceId);
			}
		}
		params.put("deviceId", deviceId);
		String paramString = CipherUtil.paramFormat(params);
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Authorization", CipherUtil.makeSignature(params));
		final DDStringRequest request = new DDStringRequest(RemoteManager
				.getInstance().getLoginUrl(), paramString, header,
				new BiTagListener<String>() {
			@Override
			public void onTagResponse(String body, Object tag) {
				try {
					JSONObject respone = new JSONObject(body);
					int status = respone.getInt("status");
					if (status == 1) {
						smsCallback.onSuccess();
					} else {
						int error = respone.getInt("error");
						JSONObject errMsg = respone.getJSONObject("data");
						smsCallback.onFail(String.format(
								"%s[%d]",
								errMsg.getString("msg"),
								error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					smsCallback.onFail(DDErrorCode
							.inquiryErrorMSG(-10));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Only the VolleyError message is passed on, without the status code that
				// DDLoginApi adds.
				smsCallback.onFail(volleyError.getMessage());
			}
		});
		NetWorkVolley.getINSTANCE().addRquest(request);
	}

	/**
	 * The empty-token check reports the same 2200 message that other methods use for an empty
	 * mobile. mobile is neither checked nor sent; it is only stored in the session and passed back
	 * to onSuccess.
	 */
	public static void DDMobileRegisterApi(Context context,
			final String token, final String mobile, final String password,
			final String bindUid,final DDPhoneRegisterCallback registerCallback) {

		if (TextUtils.isEmpty(token)) {
			registerCallback.onFail(DDErrorCode
					.inquiryErrorMSG(2200));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			registerCallback.onFail(DDErrorCode
					.inquiryErrorMSG(1105));
			return;
		}
		String androidId = DeviceUtils.getAndroidId(context);
		String imei = DeviceUtils.getAndroidId(context);

		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("method", "registerWithSms");
		params.put("game_id", appInfo.appId);
		params.put("password", password);
		params.put("token", token);
		if (!TextUtils.isEmpty(androidId)) {
			params.put("android_id", DeviceUtils.getAndroidId(context));
		}
		// bindUid is sent as "fpid" only when it is non-empty.
		if (!TextUtils.isEmpty(bindUid)) {
			params.put("fpid", bindUid);
		}
		if (!TextUtils.isEmpty(imei)) {
			params.put("imei", imei);
		}
		String paramString = CipherUtil.paramFormat(params);
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Authorization", CipherUtil.makeSignature(params));
		final DDStringRequest request = new DDStringRequest(
				RemoteManager.getInstance().getLoginUrl(), paramString, header,
				new BiTagListener<String>() {
					@Override
					public void onTagResponse(String body, Object tag) {
						try {
							JSONObject respone = new JSONObject(body);
							int status = respone.getInt("status");
							if (status == 1) {
								String data = respone.getString("data");
								if (!TextUtils.isEmpty(data)) {
									JSONObject session = new JSONObject(data);
									// Registration also logs the user in: the session is stored
									// and mIsLogin is set, but no welcome popup is shown.
									persistUserSession(session,
											session.getString("fpid"),
											session.getString("session_key"),
											mobile);
									// onSuccess receives the plain password given to this call,
									// together with the new fpid.
									registerCallback.onSuccess(mobile,password,session.getString("fpid"),"注册成功");
								} else {
									registerCallback.onFail("获取注册信息失败");
								}
							} else {
								int error = respone.getInt("error");
								JSONObject errMsg = respone.getJSONObject("data");
								registerCallback
										.onFail(String.format("%s[%d]",
												errMsg.getString("msg"), error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							registerCallback.onFail(DDErrorCode
									.inquiryErrorMSG(-10));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						registerCallback.onFail(volleyError.getMessage());
					}
				});
		NetWorkVolley.getINSTANCE().addRquest(request);
	}

	/**
	 * On success this returns "data.token" to the callback without storing it, and the session is
	 * not touched. A non-empty uid is sent as "fpid".
	 */
	public static void DDMobileCheckVerifyCodeApi(final String mobile,
			final String verifyCode, SmsType type,final String uid,
			final DDPhoneCheckCodeCallback checkCodeCallback) {
		if (TextUtils.isEmpty(mobile)) {
			checkCodeCallback.onFail(DDErrorCode
					.inquiryErrorMSG(2200));
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			checkCodeCallback.onFail(DDErrorCode
					.inquiryErrorMSG(-101));
			return;
		}
		if (!DeviceUtils.isChinaPhoneLegal(mobilePartten,mobile)) {
			checkCodeCallback.onFail(DDErrorCode
					.inquiryErrorMSG(-100));
			return;
		}
		// A null type is not rejected here; it falls through to "1".
		String smstype = "1";
		if (type == SmsType.RESET_PASSWORD) {
			smstype = "2";
		} else if (type == SmsType.LINK_MOBILE) {
			smstype = "3";
		} else if (type == SmsType.REGISTER_EMAIL) {
			smstype = "4";
		} 
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("method", "captchaValidation");
		params.put("game_id", appInfo.appId);
		params.put("mobile", mobile);
		params.put("code", verifyCode);
		params.put("type", smstype);
		if (!TextUtils.isEmpty(uid)) {
			params.put("fpid", uid);
		}
		String paramString = CipherUtil.paramFormat(params);
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Authorization", CipherUtil.makeSignature(params));
		final DDStringRequest request = new DDStringRequest(RemoteManager
				.getInstance().getLoginUrl(), paramString, header,
				new BiTagListener<String>() {
					@Override
					public void onTagResponse(String body, Object tag) {
						try {
							JSONObject respone = new JSONObject(body);
							int status = respone.getInt("status");
							if (status == 1) {
								String data = respone.getString("data");
								if (!TextUtils.isEmpty(data)) {
									JSONObject session = new JSONObject(data);
									// A reply without "token" throws a JSONException, which is
									// reported as -10.
									String token = session.getString("token");
									checkCodeCallback.onSuccess(token);
								} else {
									checkCodeCallback.onFail("获取验证信息失败");
								}
							} else {
								int error = respone.getInt("error");
								JSONObject errMsg = respone.getJSONObject("data");
								checkCodeCallback
										.onFail(String.format("%s[%d]",
												errMsg.getString("msg"), error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							checkCodeCallback.onFail(DDErrorCode
									.inquiryErrorMSG(-10));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						checkCodeCallback.onFail(volleyError.getMessage());
					}
				});
		NetWorkVolley.getINSTANCE().addRquest(request);
	}

	/**
	 * Checks run in this order: either password empty gives 1105, a password rejected by
	 * DeviceUtils.isMobilePassword gives -102, a mismatch gives 2300, then an empty token gives a
	 * plain message.
	 */
	public static void DDMobileResetPwCodeApi(final String password,
			String confirmPassWord,final String token,
			final DDPhoneSmsCallback resetCallback) {
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassWord)) {
			resetCallback.onFail(DDErrorCode
					.inquiryErrorMSG(1105));
			return;
		}
		if (!DeviceUtils.isMobilePassword(password)) {
			resetCallback.onFail(DDErrorCode
					.inquiryErrorMSG(-102));
			return;
		}
		if (!password.equals(confirmPassWord)) {
			resetCallback.onFail(DDErrorCode
					.inquiryErrorMSG(2300));
			return;
		}
		if (TextUtils.isEmpty(token)) {
			resetCallback.onFail("验证token为空");
			return;
		} 
	
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("method", "resetPasswordConfirm");
		params.put("game_id", appInfo.appId);
		params.put("token", token);
		params.put("password", password);
		// After the equality check above, password equals confirmPassWord, so both fields carry
		// the same value.
		params.put("confirm_password", password);
		String paramString = CipherUtil.paramFormat(params);
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Authorization", CipherUtil.makeSignature(params));
		final DDStringRequest request = new DDStringRequest(RemoteManager
				.getInstance().getLoginUrl(), paramString, header,
				new BiTagListener<String>() {
					@Override
					public void onTagResponse(String body, Object tag) {
						try {
							JSONObject respone = new JSONObject(body);
							int status = respone.getInt("status");
							if (status == 1) {
								// Success leaves the stored session and login state unchanged.
								resetCallback.onSuccess();
							} else {
								int error = respone.getInt("error");
								JSONObject errMsg = respone.getJSONObject("data");
								resetCallback
										.onFail(String.format("%s[%d]",
												errMsg.getString("msg"), error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							resetCallback.onFail(DDErrorCode
									.inquiryErrorMSG(-10));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						resetCallback.onFail(volleyError.getMessage());
					}
				});
		NetWorkVolley.getINSTANCE().addRquest(request);
	}
	
	/**
	 * Does nothing when ShowLoading is false. Otherwise it needs setActivity to have been called,
	 * and it looks up the layout, string, view id and animation style by name through
	 * ResourceLoader, so the host app must provide those resources.
	 */
	static public void showLoginWelcome(String username){
		if (ShowLoading) {		   
			 Log.e(TAG, "showLoginWelcome:"+BaseActivity.getLocalClassName());			 
			 Window window = BaseActivity.getWindow(); 
			 if(window == null)
			 {
				 Log.w(TAG, "Could not get current active window."); 
			 }
			 else
			 {			
				 LayoutInflater inflater = (LayoutInflater)(BaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)); 
			 
				 View view = inflater.inflate(ResourceLoader.getResLayoutId(BaseActivity, "dd_login_welcome"),null);
				 
				 String welcomeText =ResourceLoader.getResString(BaseActivity, "dd_welcome_text");
				 // The string resource is a format string. For example, "Hi %s" with username "u1"
				 // gives "Hi u1".
				 welcomeText = String.format(welcomeText,username);
				 TextView  welcomeTextView = view.findViewById(ResourceLoader.getResViewId(BaseActivity, "dd_login_welcome_msg"));
				 if(welcomeText != null)
				 {
					 welcomeTextView.setText(welcomeText);
					 
					 final PopupWindow welcomePopup = new PopupWindow(view);
					 if(welcomePopup != null)
					 {
						   welcomePopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
						   // The height is 200 raw pixels, not density-independent units.
						   welcomePopup.setHeight(200);
						   welcomePopup.setAnimationStyle(ResourceLoader.getResStyleId(BaseActivity, "dd_login_welcome_popup_anim"));
				
						   //  make popup timeout in 3s
							new Handler().postDelayed(new Runnable(){ 
						        public void run() { 
						        	// The isShowing check skips the dismiss when the popup has
						        	// already closed.
						        	if(welcomePopup != null&&welcomePopup.isShowing())		        	  
						        		welcomePopup.dismiss(); 
						        } 
						     }, 3000 );  
						   
						   Rect visibleFrame = new Rect(); 
						   // The top of the visible display frame becomes the y offset passed to
						   // showAtLocation, so the popup sits at the top edge of the visible
						   // area.
						   window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
						   if(BaseActivity== null){
							   Log.e(TAG, "null==activity");
						   }else{
							   welcomePopup.showAtLocation((View) BaseActivity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.TOP,0, visibleFrame.top); 
						   }
						  
					 }
				 }
			 }
		}
	}

	/**
	 * The host activity must forward its results here. Only request code 1024 with result code
	 * 1025 is handled. Status 1 sends the session to mCallback and shows the popup, status 2 calls
	 * onCancel, and any other status, including a missing extra (read as 0), produces no callback.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == DDPHONE_LOGIN_REQUEST_CODE&&resultCode==DDPHONE_LOGIN_RESULT_CODE) {
			int status = data.getIntExtra("status", 0);
			if (status==RespCode.CODE_SUCC) {
				UserSession session = (UserSession) data.getSerializableExtra("session");
				mCallback.onSuccess(session);
				DDLoginLib.showLoginWelcome(session.getFpid());
			}else if (status == RespCode.CODE_CANCEL) {
				mCallback.onCancel();
			}
		}
	}

	/**
	 * These are public and not final, and onActivityResult compares against their current values;
	 * the bind codes are not read in this class.
	 */
	public static int DDPHONE_LOGIN_REQUEST_CODE=1024;
	public static int DDPHONE_LOGIN_RESULT_CODE=1025;

	public static int DDPHONE_BIND_REQUEST_CODE=1026;
	public static int DDPHONE_BIND_RESULT_CODE=1027;
	public static class AppInfo {
		public String appId = null;
		public String appkey = null;
	}
}
