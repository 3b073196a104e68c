/*
 * Loads the game's remote configuration, using a local cache and a backup endpoint. loadConfig
 * hashes game id, environment, config version and game version into a meta id. When that id
 * matches the stored one, the cached JSON is served at once and a silent refresh follows;
 * otherwise loadRemoteConfig answers the listener. loadRemoteConfig posts signed parameters,
 * decrypts versions 3.0 and 4.0, stores the result with the meta id and reports timing to
 * DDRumManager. Failures retry once against the backup endpoint, a connection error prefers any
 * cached config, and getConfigSet returns whatever configSet was last set to.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.util.SystemUtil;
import com.wellaza.sdk.ddvolley.Request;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {

  private static final String LOG_TAG = ConfigUtils.class.getSimpleName();
  private static final String KEY_CONFIG_META_ID = "config_meta_id";
  private static final String KEY_CONFIG = "config_set";

  /**
   * Set by loadConfig before any remote request, and saved beside the config on success so the
   * next start can compare against it.
   */
  private static String configMetaID = null;
  private static JSONObject configSet;
  /**
   * Makes getConfigEndpoint return the backup address; this class only ever sets it to true, so
   * after the first switch every later load in the process goes to the backup endpoint.
   */
  private static boolean isBackUp = false;

  public interface OnLoadConfigListener {

    void onSuccess(JSONObject result);

    void onError(ObterexError error);
  }

  public static void loadConfig(OnLoadConfigListener listener) {

    try {
      String localConfigMetaID = LocalStorageUtils.retrieve(KEY_CONFIG_META_ID, null);
      String localConfig = LocalStorageUtils.retrieve(KEY_CONFIG, null);
      // Rebuilt on every call, so a change of game version, environment or config version yields a
      // new id and bypasses the cache.
      configMetaID = getConfigMetaID(ContextUtils.getGameId(),
          RuntimeConstantsUtils.getEnvironment(), RuntimeConstantsUtils.getConfigVersion(),
          DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity()));
      /**
       * config缓存逻辑. 1. 本地没有缓存数据则去服务器请求 2. 游戏版本改变则从服务器请求
       */
      if (configMetaID != null && localConfigMetaID != null && localConfig != null && configMetaID
          .equals(localConfigMetaID)) {
        // A cached string that is not valid JSON throws JSONException, which the catch below turns
        // into a remote load.
        configSet = new JSONObject(localConfig);
        // 使用本地缓存时, 需要记录 apk 启动时间
        SystemUtil.saveApkOpenTime(System.currentTimeMillis());
        // The listener gets the cached config before the refresh is sent, so a newer server config
        // only reaches later getConfigSet calls and the cache.
        listener.onSuccess(configSet);
        Log.i(LOG_TAG, "load config from cache success");
        // Also request the current config from the server after serving the cached one. It only
        // refreshes the cache and getConfigSet: the listener has had its answer.
        loadRemoteConfig(new OnLoadConfigListener() {
          @Override
          public void onSuccess(JSONObject result) {
          }

          @Override
          public void onError(ObterexError error) {
          }
        });
      } else {
        loadRemoteConfig(listener);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      loadRemoteConfig(listener);
    }
  }

  /**
   * Generates a config meta ID.
   */
  private static String getConfigMetaID(String gameId, String environment, String version,
      String gameVersion) {

    // For example game 1001, environment prod, version 4.0 and game version 1.2.3 hash the string
    // 1001-prod-4.0-1.2.3; a null part formats as the text null.
    String metaID = String.format("%s-%s-%s-%s", gameId, environment, version, gameVersion);
    return DeviceUtils.md5(metaID);
  }

  /**
   * Requests config from the ObteRex server.
   */
  private static void loadRemoteConfig(final OnLoadConfigListener listener) {

    Activity currentActivity = ContextUtils.getCurrentActivity();
    // Read once, so the version that picks the parsing branch below is the same one sent in the
    // request.
    final String configVersion = RuntimeConstantsUtils.getConfigVersion();

    HashMap<String, String> parameters = new HashMap<>();
    parameters.put("game_id", ContextUtils.getGameId());
    parameters.put("version", configVersion);
    parameters.put("environment", RuntimeConstantsUtils.getEnvironment());
    parameters.put("game_version", DeviceUtils.getGameVersionName(currentActivity));
    parameters.put("android_id", DeviceUtils.getAndroidId(currentActivity));

    Log.i(LOG_TAG, "Request for game config, parameters: " + parameters.toString());

    // isBackUp is read when this call starts; a retry sets it and calls this method again, which
    // rebuilds the request for the backup endpoint.
    final String configEndpoint = RuntimeConstantsUtils.getConfigEndpoint(isBackUp);
    // 数据上报
    final String rumServiceUrl = configEndpoint;
    // The monitoring calls receive the parameter map's text as their user id argument.
    final String rumTargetUserId = parameters.toString();
    final String rumRequestId = UUID.randomUUID().toString();
    final long rumRequestTs = System.currentTimeMillis();

    ObterexJsonRequest request = new ObterexJsonRequest(Request.Method.POST, configEndpoint,
        parameters,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int status = response.getInt("status");

              if (status == 1) {

                // Versions 3.0 and 4.0 deliver config_set as an AES-encrypted string, decrypted
                // with the game key; any other version delivers it as a plain JSON object.
                if ("4.0".equals(configVersion) || "3.0".equals(configVersion)) {

                  // parse config version 4.0 && 3.0
                  String configSetBase64 = response.getString("config_set");

                  long ts = response.getLong("ts");
                  // A non-positive server timestamp falls back to the device clock; a missing ts
                  // makes getLong throw into the catch below.
                  if (ts <= 0) {
                    ts = System.currentTimeMillis();
                  }
                  // 记录 apk 打开时间
                  SystemUtil.saveApkOpenTime(ts);

                  String configSetStr = DeviceUtils
                      .decryptAES(configSetBase64, ContextUtils.getGameKey());
                  Log.e(LOG_TAG, "config response decrypted");
                  configSet = new JSONObject(configSetStr);
                } else {
                  // parse other config versions
                  configSet = response.getJSONObject("config_set");
                }

                // Config and meta id are saved together so that a later loadConfig with the same
                // inputs can serve the cache.
                LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);
                listener.onSuccess(configSet);
                // 数据上报
                long rumResponseTs = System.currentTimeMillis();
                // Latency is the millisecond difference cast to int; downloadSize is the number of
                // top-level keys in the response, not a byte count.
                int rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
                int downloadSize = response.length();
                // request_config 接口时间
                DDRumManager
                    .getInstance().traceServiceMonitoring("request_config", rumServiceUrl, "success",
                    rumRequestLatency, 0, downloadSize,
                    rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);

              } else {
                // 数据上报
                long rumResponseTs = System.currentTimeMillis();
                int rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
                int downloadSize = 0;
                // request_config 接口时间
                DDRumManager
                    .getInstance().traceServiceMonitoring("request_config", rumServiceUrl,
                    String.format("failure:%s", response), rumRequestLatency, 0,
                    downloadSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);

                // A status other than 1 retries once on the backup endpoint; only a second failure
                // reaches the listener, with code 102.
                if (!isBackUp) {
                  isBackUp = true;
                  loadRemoteConfig(listener);
                } else {
                  Log.e(LOG_TAG, "Invalid configuration response: " + response);
                  ObterexError obterexError = ObterexError.getInstance();
                  obterexError.setErrorInfo(
                      102,
                      ObterexError.InvalidConfigRequestData);

                  listener.onError(obterexError);
                }
              }
            } catch (Exception e) {

              // Any exception inside the try lands here, including parsing, decryption or one
              // thrown by listener.onSuccess; it reports code 103 and follows the same single
              // retry.
              e.printStackTrace();
              // 数据上报
              long rumResponseTs = System.currentTimeMillis();
              int rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
              int downloadSize = 0;

              ObterexError obterexError = ObterexError.getInstance();
              obterexError
                  .setErrorInfo(103, ObterexError.FailedToParseConfig);
              // request_config 接口时间
              DDRumManager
                  .getInstance().traceServiceMonitoring("request_config", rumServiceUrl,
                  String.format("failure:%s", obterexError.toJsonString()), rumRequestLatency,
                  0, downloadSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs,
                  rumResponseTs);

              if (!isBackUp) {
                // 走备份地址接口
                isBackUp = true;
                loadRemoteConfig(listener);
              } else {
                listener.onError(obterexError);
              }

            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {

            // 本地
            Log.e(LOG_TAG, "load config error:" + error.getMessage());
            ObterexError obterexError = ObterexError.getInstance();
            obterexError.setErrorInfo(101,
                ObterexError.FailedToConnectToConfigServer);

            // A connection failure serves the stored config whatever its meta id, and switches to
            // the backup endpoint only when nothing is cached.
            String localConfig = LocalStorageUtils.retrieve(KEY_CONFIG, null);

            if (localConfig != null) {

              try {
                configSet = new JSONObject(localConfig);
                listener.onSuccess(configSet);
              } catch (JSONException e) {
                e.printStackTrace();
                // A corrupt cache reports code 101 at once, without trying the backup endpoint.
                listener.onError(obterexError);
              }
            } else {
              Log.e(LOG_TAG,
                  "Can neither load config from server nor load config from local cache");
              if (!isBackUp) {
                // 走备份地址接口
                isBackUp = true;
                loadRemoteConfig(listener);
              } else {
                listener.onError(obterexError);
              }
            }
          }
        });

    // The signature covers the same map that is sent as the body, so any parameter added above is
    // signed too.
    request.setAuth(makeSignature(parameters));
    NetworkUtils.add(request);
  }

  public static JSONObject getConfigSet() {

    return configSet;
  }

  /**
   * Generates request authentication string.
   */
  public static String makeSignature(Map<String, String> parameters) {

    // Joins values in ascending key order, each followed by #, appends the game key and hashes;
    // for {b=2, a=1} and key K the hashed text is 1#2#K and the result is FP, the game id, a colon
    // and that MD5. Key names are not part of the hash.
    String allParametersValueString = "";

    // Sort parameters by name.
    SortedSet<String> keySet = new TreeSet<>(parameters.keySet());

    // Take a concatenated string of all parameter values.
    for (String key : keySet) {
      allParametersValueString += parameters.get(key) + "#";
    }

    allParametersValueString += ContextUtils.getGameKey();

    return "FP " + ContextUtils.getGameId() + ":" + DeviceUtils.md5(allParametersValueString);
  }
}
