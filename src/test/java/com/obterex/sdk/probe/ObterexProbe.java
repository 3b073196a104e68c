/*
 * A module that records each BaseModule callback it receives into the shared static events list,
 * with getModuleName() as the prefix of every entry. A subclass therefore logs under its own name:
 * for example, initialize with key "k" on a module named "probe" adds "probe initialize k". echo
 * returns a value directly and greet answers through an ObterexCallback.
 */
package com.obterex.sdk.probe;

import android.os.Bundle;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A module for the tests, found by the SDK under the name "probe": records what it is handed.
 */
public class ObterexProbe extends BaseModule {

  /**
   * Static, so one list is shared by every instance and subclass; nothing in this class clears it.
   */
  public static final List<String> events = new ArrayList<>();
  private static final ObterexProbe instance = new ObterexProbe();

  public static ObterexProbe getInstance() {
    return instance;
  }

  @Override
  public void initialize(JSONObject config) {
    moduleConfig = config;
    // optString gives "" when "key" is missing, which logs "probe initialize " with a trailing
    // space.
    events.add(getModuleName() + " initialize " + config.optString("key"));
  }

  @Override
  public void onNewUser(String uid) {
    events.add(getModuleName() + " onNewUser " + uid);
  }

  @Override
  public void onUserLogin(String uid) {
    events.add(getModuleName() + " onUserLogin " + uid);
  }

  @Override
  public void onUserLogout() {
    events.add(getModuleName() + " onUserLogout");
  }

  @Override
  public void onUserInfoUpdate(Map<String, String> userInfo) {
    // Only the serverId entry is recorded; a map without it logs "null".
    events.add(getModuleName() + " onUserInfoUpdate " + userInfo.get("serverId"));
  }

  @Override
  public void onResume() {
    events.add(getModuleName() + " onResume");
  }

  public String echo(String text) {
    return getModuleName() + ":" + text;
  }

  public void greet(Bundle params, ObterexCallback callback) throws Exception {
    // If params has no "name", getString gives null, and JSONObject.put with a null value leaves
    // the key out, so the callback gets an empty object.
    callback.onSuccess(new JSONObject().put("hello", params.getString("name")));
  }
}
