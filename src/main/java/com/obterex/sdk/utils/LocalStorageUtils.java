package com.obterex.sdk.utils;

/**
 * The core store with the first-launch mark and the device guid of this SDK.
 */
public class LocalStorageUtils extends com.wellaza.sdk.core.util.LocalStorageUtils {

  private static final String KEY_LAUNCHED = "launched";
  private static final String KEY_GUID = "guid";

  // kept in memory, so the whole first run counts as the first launch
  private static boolean firstLaunch = false;

  public static void saveFirstLaunchIfNeed() {
    if (!retrieveBoolean(KEY_LAUNCHED, false)) {
      firstLaunch = true;
      save(KEY_LAUNCHED, true);
    }
  }

  public static boolean isFirstLaunch() {
    return firstLaunch;
  }

  /**
   * The stored guid, else md5 of the device id, which is then stored.
   */
  public static String retrieveOrCreateGuid(String deviceId) {
    String guid = retrieve(KEY_GUID, null);
    if (guid == null) {
      guid = DeviceUtils.md5(deviceId);
      save(KEY_GUID, guid);
    }
    return guid;
  }
}
