package com.cocos.analytics.event;

import android.content.Context;

import com.cocos.analytics.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Cocos analytics heartbeat event (not the real one): the event name, the package
 * and the time it was made.
 */
public class HeartbeatEvent extends Event {

  private final String packageName;
  private final long timestamp = System.currentTimeMillis();

  public HeartbeatEvent(Context context) {
    packageName = context.getPackageName();
  }

  @Override
  public Object toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("event", "heartbeat");
      json.put("package", packageName);
      json.put("ts", timestamp);
    } catch (JSONException e) {
      Logger.printException(e);
    }
    return json;
  }
}
