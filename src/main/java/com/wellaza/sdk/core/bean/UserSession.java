/*
 * Holds one user session: FPID, session key, channel identity, expiry and extra data. The
 * constructor sets every field, and there are no setters, so the values cannot be changed
 * afterwards. toString turns the session into a JSON object with snake_case keys.
 */
package com.wellaza.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession implements Serializable {

    private static long serialVersionUID = 10l;

    private long expireIn; // 会话过期时间
    private String fpid; // FPID
    private long fpidCreateTs; // FPID生成时间
    private String sessionKey; // SessionKey
    private String channelToken; // 渠道用户Token
    private String channelUid; // 渠道用户Id
    private String channelName;// 渠道名称
    private int channelId; // 渠道Id
    private String extra;// 扩展参数

    /**
     * Parameter order differs from field order, and expireIn and fpidCreateTs are both long, so
     * swapping those two arguments still compiles and silently stores the wrong values.
     */
    public UserSession(String fpid, String sessionKey, String channelUid,
                       String channelToken, int channelId, String channelName,
                       long expireIn, long fpidCreateTs, String extra) {

        this.fpid = fpid;
        this.sessionKey = sessionKey;
        this.channelUid = channelUid;
        this.channelToken = channelToken;
        this.channelId = channelId;
        this.channelName = channelName;
        this.expireIn = expireIn;
        this.fpidCreateTs = fpidCreateTs;
        this.extra = extra;

    }

    public int getChannelId() {
        return this.channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelToken() {
        return this.channelToken;
    }

    public String getChannelUid() {
        return this.channelUid;
    }

    public long getExpireIn() {
        return this.expireIn;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getFpid() {
        return this.fpid;
    }

    public long getFpidCreateTs() {
        return this.fpidCreateTs;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    @Override
    public String toString() {
        // Android's JSONObject.put removes the key when the value is null, so any null string
        // field is left out of the output.
        JSONObject json = new JSONObject();
        try {
            json.put("fpid", this.fpid);
            json.put("session_key", this.sessionKey);
            json.put("channel_uid", this.channelUid);
            json.put("channel_token", this.channelToken);
            // The int and long fields are written as JSON numbers. For example, channelId 5
            // becomes "channel_id":5, not a quoted string.
            json.put("channel_id", this.channelId);
            json.put("channel_name", this.channelName);
            json.put("expire_in", this.expireIn);
            json.put("fpid_create_ts", this.fpidCreateTs);
            json.put("extra", this.extra);
            return json.toString();
        } catch (JSONException e) {
            // If any put fails, the stack trace is printed and the method returns null instead of
            // a string, so callers must handle a null result.
            e.printStackTrace();
        }
        return null;
    }
}
