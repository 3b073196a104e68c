/*
 * Holds process-wide static state for the SDK: the current activity, game id and key, a foreground
 * flag, the current UserInfo and session timing. initialize must run first, since it creates
 * currentUser and gives DDSDKCore the application context. startSession then sets the uid and
 * builds a session id from the padded game id, padded uid and start time. onUserInfoUpdate stores
 * the latest server, level and VIP level through LocalStorageUtils and updates currentUser;
 * endSession clears the session id and the external IP.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.obterex.sdk.internal.UserInfo;
import com.wellaza.sdk.core.DDSDKCore;

import java.util.Map;

/**
 * Use this context utils object to keep track of various high level data objects.
 */
public class ContextUtils {

  private static final String LOG_TAG = ContextUtils.class.getSimpleName();
  private static Activity currentActivity;
  private static boolean isAppInForeground;
  private static UserInfo currentUser;
  private static String phantomFpid;
  private static String externalIp;
  public static String gameId;
  private static String gameKey;

  private static String sessionId;
  private static long sessionStartTs;
  private static long sessionEndTs;
  //*用户角色信息的缓存key*//
  public static final String KEY_RECENTLY_SERVERID = "CONTEXT_UTILS_RECENTLY_SERVERID";
  public static final String KEY_RECENTLY_USERID = "CONTEXT_UTILS_RECENTLY_USERID";
  public static final String KEY_RECENTLY_LEVEL = "CONTEXT_UTILS_RECENTLY_LEVEL";
  public static final String KEY_RECENTLY_VIPLEVEL = "CONTEXT_UTILS_RECENTLY_VIPLEVEL";
  public static final String KEY_RECENTLY_GAMEID = "CONTEXT_UTILS_RECENTLY_GAMEID";

  public static void initialize(Activity appActivity, String appId,
      String appKey) {

    currentActivity = appActivity;
    // the store and the request queue take the core's context
    DDSDKCore.getInstance().setContext(appActivity.getApplicationContext());
    // Each initialize call makes a new UserInfo, dropping any uid set by an earlier startSession.
    currentUser = new UserInfo();
    gameId = appId;
    gameKey = appKey;
  }

  public static String getGameId() {

    return gameId;
  }

  public static String getGameKey() {

    return gameKey;

  }

  /**
   * Whether the app is in the foreground.
   */
  public static boolean getIsAppInForeground() {
    return isAppInForeground;
  }

  public static void setIsAppInForeground(boolean status) {
    isAppInForeground = status;
  }

  public static Activity getCurrentActivity() {
    return currentActivity;
  }

  public static void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public static UserInfo getCurrentUser() {
    return currentUser;
  }

  public static void setCurrentUser(UserInfo user) {
    currentUser = user;
  }

  @Deprecated
  public static String getExternalIp() {
    return externalIp;
  }

  @Deprecated
  public static void setExternalIp(String ip) {
    externalIp = ip;
  }

  public static String getPhantomFpid() {
    return phantomFpid;
  }

  public static void setPhantomFpid(String fpid) {
    phantomFpid = fpid;
  }

  public static String getSessionId() {
    return sessionId;
  }

  public static long getSessionStartTs() {
    return sessionStartTs;
  }

  public static long getSessionEndTs() {
    return sessionEndTs;
  }

  public static long getSessionLength() {

    // Also stores now as sessionEndTs, so getSessionEndTs then returns the time of the last length
    // query; with no session started, sessionStartTs is 0 and the result is the whole current
    // epoch time.
    sessionEndTs = System.currentTimeMillis();
    return sessionEndTs - sessionStartTs;
  }

  public static void startSession(String uid) {

    Log.i(LOG_TAG, "Session started");
    // currentUser exists only after initialize, so startSession needs initialize to have run.
    currentUser.setUid(uid);
    createSessionId();
  }

  /**
   * Create session id.
   */
  public static void createSessionId() {

    // Without a uid no id is made, and sessionStartTs keeps its previous value.
    if (currentUser == null || currentUser.getUid() == null) {
      return;
    }

    Log.i(LOG_TAG, "Session id created");

    // GameID: if needed, prepend 0 to make total length = 6.
    String paddingGameId = String.format("%6s", gameId);
    // Only padding spaces become zeros; a value longer than the width is kept whole, not cut.
    paddingGameId = paddingGameId.replace(' ', '0');

    // UID: If need, prepend 0 to make total length = 12
    String paddingUid = String.format("%12s", currentUser.getUid());
    paddingUid = paddingUid.replace(' ', '0');

    // Timestamp (in milliseconds)
    sessionStartTs = System.currentTimeMillis();

    // Example: game id 42 and uid 12345 at time 1000 ms give a0000420000000123451000.
    sessionId = String.format("a%s%s%d", paddingGameId, paddingUid, sessionStartTs);
  }

  /**
   * Handler for user data updates.
   */
  public static void onUserInfoUpdate(Map<String, String> data) {
    String gameServerId = data.get("serverId");
    String gameUserId = data.get("gameUserId");
    String gameUserName = data.get("userName");
    String userLevel = data.get("userLevel");
    String userVipLevel = data.get("userVipLevel");
    boolean isPaidUser = false;

    // Only the exact string true marks a paid user; any other value leaves it false.
    if (data.containsKey("isPaidUser") && data.get("isPaidUser").equals("true")) {
      isPaidUser = true;
    }

    // Null values are not stored but are still passed to currentUser.update; gameUserId and
    // userName are not stored here at all.
    if (gameServerId != null) {
      LocalStorageUtils.save(KEY_RECENTLY_SERVERID, gameServerId);
    }
    if (userLevel != null) {
      LocalStorageUtils.save(KEY_RECENTLY_LEVEL, userLevel);
    }
    if (userVipLevel != null) {
      LocalStorageUtils.save(KEY_RECENTLY_VIPLEVEL, userVipLevel);
    }

    currentUser.update(gameServerId,
        gameUserId, gameUserName, userLevel, userVipLevel, isPaidUser);
    Log.i(LOG_TAG, "User information updated");
  }

  public static void clearSessionId() {

    Log.i(LOG_TAG, "Session ID cleared");
    sessionId = null;
  }

  public static void endSession() {

    Log.i(LOG_TAG, "Session ended");

    // sessionStartTs, sessionEndTs and currentUser are left as they are.
    externalIp = null;
    clearSessionId();
  }

  /**
   * Joins the three values with colons before hashing, so a, b and c hash a:b:c; a null argument
   * formats as null.
   */
  public static String makeSignature(String parameterA, String parameterB, String parameterC) {

    String rawString = String.format("%s:%s:%s", parameterA, parameterB, parameterC);
    return DeviceUtils.md5(rawString);
  }
}
