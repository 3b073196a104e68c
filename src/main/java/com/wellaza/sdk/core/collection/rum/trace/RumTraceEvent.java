/*
 * Builds one RUM event when it is constructed. The caller's map is copied into a JSONObject of
 * properties, and the top-level attributes are read once from DDSDKCore, RumEventQueue and
 * NetworkChangeReceiver, so later changes to the session or network do not alter an event already
 * made. toJsonString joins the two objects into the text that is sent.
 */
package com.wellaza.sdk.core.collection.rum.trace;

import android.content.Context;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.rum.NetworkChangeReceiver;
import com.wellaza.sdk.core.collection.rum.RumEventQueue;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One RUM event: top-level attributes (event, app_id, data_version, ts, user_id, network, carrier) taken when it
 * is made, and the caller's properties. Sent as one JSON line with the properties under "properties".
 */
public class RumTraceEvent {
    public String eventName;
    private JSONObject attributes;
    private JSONObject properties;

    public RumTraceEvent(String eventName, HashMap<String, Object> properties) {
        this.eventName = eventName;
        // A null map becomes an empty object, so the sent line carries "properties":{} rather than
        // leaving the key out.
        this.properties = properties == null ? new JSONObject() : new JSONObject(properties);
        this.attributes = new JSONObject();
        Context context = DDSDKCore.getInstance().getContext();
        UserSession session = DDSDKCore.getInstance().getUserSession();
        try {
            // A null value leaves its key out.
            attributes.put("event", eventName);
            attributes.put("app_id", RumEventQueue.getAppId());
            attributes.put("data_version", RumEventQueue.getVersion());
            // The timestamp is stored as text of epoch milliseconds, not as a number.
            attributes.put("ts", String.valueOf(System.currentTimeMillis()));
            attributes.put("user_id", session == null ? null : session.getFpid());
            attributes.put("network", NetworkChangeReceiver.getCurrentNetworkType());
            attributes.put("carrier", NetworkChangeReceiver.getCarrierName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public String toJsonString() {
        try {
            // The attributes are copied through their text, so adding "properties" leaves the
            // stored attributes unchanged; if that put fails, the attributes alone are returned.
            return new JSONObject(attributes.toString()).put("properties", properties).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return attributes.toString();
        }
    }
}
