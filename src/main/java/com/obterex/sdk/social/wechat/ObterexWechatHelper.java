/*
 * Runs a WeChat OAuth login through one lazily created instance. initialize reads app_id, app_key
 * and an optional oauth_server_url from a JSON config and registers an IWXAPI; login then sends a
 * SendAuth request to the WeChat app. The returned code enters through onReceivedWechatAuthCode,
 * which chains two GET requests queued with NetworkUtils: code to access token and openid, then
 * token to user profile. The profile becomes a SocialUser whose JSON goes to the callback that
 * login stored. initialize must come before login, and login before the code arrives, or api or
 * loginCallback is still null.
 */
package com.obterex.sdk.social.wechat;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.ddvolley.Request;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.VolleyError;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public final class ObterexWechatHelper extends BaseSocialHelper {

  private static final String LOG_TAG = ObterexWechatHelper.class.getSimpleName();
  /**
   * Created by the first getInstance call and reused by every later one.
   */
  private static ObterexWechatHelper instance = null;

  public String APP_ID = null;
  public String APP_SECRET = null;
  public String oauthServerUrl = null;
  /**
   * Set by login and read by every later network callback, so a second login replaces it and only
   * the most recent caller hears the result.
   */
  public ObterexCallback loginCallback;
  public IWXAPI api = null;

  /**
   * These three are filled in step by step: authCode when the code arrives, then authToken and
   * authOpenId when the token response is parsed; authToken is also handed to SocialUser.
   */
  private String authCode = null;
  private String authToken = null;
  private String authOpenId = null;
  private SocialUser user;

  public static ObterexWechatHelper getInstance() {

    if (instance == null) {
      instance = new ObterexWechatHelper();
    }

    return instance;
  }

  @Override
  public void initialize(JSONObject config) throws Exception {

    // Once helperInitialized is true, further calls do nothing, so a changed config is ignored.
    if (!isHelperInitialized()) {

      Log.i(LOG_TAG, "ObterexWechatHelper initialize config = " + config.toString());

      // getString throws JSONException when a key is missing, before any field is changed; an
      // empty value instead reaches the check below and throws there.
      APP_ID = config.getString("app_id");
      APP_SECRET = config.getString("app_key");
      oauthServerUrl = config.optString("oauth_server_url", "https://api.weixin.qq.com");

      if (!TextUtils.isEmpty(APP_ID) && !TextUtils.isEmpty(APP_SECRET)) {
        Log.e(LOG_TAG, "appid" + APP_ID);
        // The IWXAPI is bound to whichever activity is current at this moment, and registerApp on
        // the next line attaches APP_ID.
        api = WXAPIFactory.createWXAPI(ContextUtils.getCurrentActivity(), null);
        api.registerApp(APP_ID);
        this.helperConfig = config;
        this.helperInitialized = true;
      } else {
        throw new Exception("wechar appid or appkey not set");
      }
    }
  }

  @Override
  public void login(ObterexCallback callback) {

    Log.i(LOG_TAG, "ObterexWechatHelper login.");

    loginCallback = callback;

    // api is assigned only by a successful initialize, which is why login requires it first.
    if (!api.isWXAppInstalled()) {
      Toast.makeText(ContextUtils.getCurrentActivity(), "请安装微信客户端", Toast.LENGTH_LONG).show();
      // Code 2011 reports the missing client, and no auth request is sent in that case.
      callback.onError(ObterexError.getInstance().setErrorInfo(2011, "请安装微信客户端"));
    } else {
      SendAuth.Req req = new SendAuth.Req();
      // The snsapi_userinfo scope is what the later /sns/userinfo call depends on; state is a
      // fixed value sent with the request.
      req.scope = "snsapi_userinfo";
      req.state = "fp_wechat_sdk";
      api.sendReq(req);
    }
  }

  @Override
  public void logout() {

  }

  @Override
  public boolean isUserLoggedIn() {
    return true;
  }

  @Override
  public String getPlatformName() {
    return "wx";
  }

  /**
   * 微信登陆成功后的回调.
   */
  public void onReceivedWechatAuthCode(String code) {

    Log.i(LOG_TAG, "setWechatAuthCode code = " + code);
    this.authCode = code;
    // A null code is only recorded: no request is sent and loginCallback is not called.
    if (code != null) {
      requestWechatTokenWithCode(code);
    }
  }

  /**
   * 发送微信登陆请求.
   */
  public void requestWechatTokenWithCode(String code) {

    // Exchanges the one-time code at oauthServerUrl plus /sns/oauth2/access_token, with APP_ID and
    // APP_SECRET as query parameters concatenated without URL encoding.
    String url = oauthServerUrl + "/sns/oauth2/access_token?appid=" + APP_ID
        + "&secret=" + APP_SECRET + "&code=" + code
        + "&grant_type=authorization_code";
    Log.i(LOG_TAG, "requestWechatTokenWithCode appid = " + APP_ID);

    final ObterexError obterexError = ObterexError.getInstance();

    // On success the raw body goes straight to getWechatUserInfo; on a request failure the error
    // is set to 2006 and passed to loginCallback.
    ObterexStringRequest request = new ObterexStringRequest(Request.Method.GET, url, null,
        new Response.Listener<String>() {

          @Override
          public void onResponse(String response) {
            getWechatUserInfo(response);
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            obterexError.setErrorInfo(2006,
                ObterexError.WechatGetUserDataFailed);
            loginCallback.onError(obterexError);
          }

        });

    NetworkUtils.add(request);
  }

  public void getWechatUserInfo(String response) {

    final ObterexError obterexError = ObterexError.getInstance();
    // Prepared up front, so every failure branch below reports the same code 2006.
    obterexError.setErrorInfo(2006,
        ObterexError.WechatGetUserDataFailed);

    try {
      JSONObject obj = new JSONObject(response);
      // If the body carries no access_token or openid, getString throws and the outer catch
      // reports the error without a second request.
      this.authToken = obj.getString("access_token");
      this.authOpenId = obj.getString("openid");

      String url = oauthServerUrl + "/sns/userinfo?openid=" + authOpenId
          + "&access_token=" + authToken;

      LogUtil.e(LOG_TAG, "getWechatUserInfo openid = " + authOpenId);

      ObterexStringRequest request = new ObterexStringRequest(Request.Method.GET, url, null,
          new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
              try {
                // Turns each char back into one ISO-8859-1 byte and decodes those bytes as UTF-8,
                // so a body that was read as Latin-1 regains its multi-byte characters, such as a
                // Chinese nickname.
                String utf8Response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                LogUtil.e(LOG_TAG, "getWechatUserInfo response = " + utf8Response);
                JSONObject obj = new JSONObject(utf8Response);
                // Any missing field, unionid included, throws into the catch below, so the
                // callback gets the 2006 error rather than a partial user.
                String userId = obj.getString("openid");
                String userName = obj.getString("nickname");
                String unionId = obj.getString("unionid");
                LogUtil.e(LOG_TAG, "getWechatUserInfo userName = " + userName);
                String userEmail = "";
                String userGender = obj.getString("sex");
                String userImgUrl = obj.getString("headimgurl");
                userImgUrl = userImgUrl.replaceAll("\\/", "/");
                LogUtil.e(LOG_TAG, "Wechat get user info user.toJson = " + userImgUrl);
                // The id joins openid and unionid with a colon, for example o123 and u456 give
                // o123:u456; the email is always empty.
                user = new SocialUser(String.format("%s:%s", userId, unionId),
                    userImgUrl, userName, userGender, userEmail, authToken);
                LogUtil.e(LOG_TAG, "Wechat get user info user.toJson = " + user.toJson());
                loginCallback.onSuccess(user.toJson());
              } catch (Exception e) {
                loginCallback.onError(obterexError);
              }
            }
          },
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              loginCallback.onError(obterexError);
            }

          });

      NetworkUtils.add(request);
    } catch (Exception e1) {
      loginCallback.onError(obterexError);
      e1.printStackTrace();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    Log.i(LOG_TAG, "ObterexWechatHelper onActivityResult = " + requestCode + " " + resultCode);
  }
}
