/*
 * Keeps the SDK's modules in a map keyed by name and forwards user, payment, lifecycle and intent
 * events to them. Each method walks the map's entries and calls the method of the same name on
 * each module, passing its arguments through unchanged. Delivery order follows HashMap iteration,
 * so no module is sure to run before another. An exception thrown by one module stops delivery to
 * the modules after it.
 */
package com.obterex.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.BaseModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Keys are used only by map operations; the dispatch methods read values alone.
 */
public class EnabledModules extends HashMap<String, BaseModule> {

  public void onNewUser(String uid) {
    // Adding or removing a module during this loop makes the HashMap iterator throw
    // ConcurrentModificationException.
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules)
      module.getValue().onNewUser(uid);
  }

  public void onUserLogin(String uid) {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules)
      module.getValue().onUserLogin(uid);
  }

  public void onUserLogout() {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules)
      module.getValue().onUserLogout();
  }

  public void onUserInfoUpdate(Map<String, String> userInfo) {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules)
      module.getValue().onUserInfoUpdate(userInfo);
  }

  /**
   * The same product, order, receipt and JSON objects are passed to every module, so a module that
   * changes them affects the modules after it.
   */
  public void onPayment(String productId, String orderId, String receipt, JSONObject purchaseData, JSONObject extra) {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules)
      module.getValue().onPayment(productId, orderId, receipt, purchaseData, extra);
  }

  /**
   * Lifecycle calls are forwarded as is; the caller decides when each one happens.
   */
  public void onStart() {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules) module.getValue().onStart();
  }

  public void onResume() {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules) module.getValue().onResume();
  }

  public void onPause() {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules) module.getValue().onPause();
  }

  public void onStop() {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules) module.getValue().onStop();
  }

  public void onDestroy() {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules) module.getValue().onDestroy();
  }

  /**
   * Every module receives every result, so each must filter on requestCode itself.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules)
      module.getValue().onActivityResult(requestCode, resultCode, data);
  }

  public void onInstallReferrerReceiver(Context context, Intent intent) {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules)
      module.getValue().onInstallReferrerReceiver(context, intent);
  }

  public void onNewIntent(Intent intent) {
    Set<HashMap.Entry<String, BaseModule>> modules = entrySet();
    for (HashMap.Entry<String, BaseModule> module : modules)
      module.getValue().onNewIntent(intent);
  }
}
