/*
 * Holds the profile fields returned by a social login and serializes them to JSON for callbacks.
 * The constructor takes pic second, before name, which differs from the field order.
 */
package com.obterex.sdk.social;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialUser {

    private String uid;
    private String name;
    private String gender;
    private String email;
    private String pic;
    private String accessToken;

    public SocialUser(String uid, String pic, String name, String gender, String email, String accessToken) {
        this.uid = uid;
        this.pic = pic;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.accessToken = accessToken;
    }
    public String getUid(){
        return this.uid;
    }
    public String getName(){
        return this.name;
    }
    public String getGender(){
        return this.gender;
    }
    public String getEmail(){
        return this.email;
    }
    public String getPic(){
        return this.pic;
    }
    public String getAccessToken(){
        return this.accessToken;
    }

    /**
     * Writes the six fields, using "access_token" for the token. With Android's org.json, putting
     * a null value removes the key, so null fields are simply absent. On a JSONException the
     * method returns null instead of a partial object.
     */
    public JSONObject toJson() {
        JSONObject userJson = null;
        try {
            userJson = new JSONObject();
            userJson.put("uid", uid);
            userJson.put("pic", pic);
            userJson.put("name", name);
            userJson.put("gender", gender);
            userJson.put("email", email);
            userJson.put("access_token", accessToken);

        } catch (JSONException e) {
            userJson = null;
        }
        return userJson;
    }

}
