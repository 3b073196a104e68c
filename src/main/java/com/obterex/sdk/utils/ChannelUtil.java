package com.obterex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Packaging-time channel marks, read from the application's manifest meta-data
 * "obterex_channel" and "obterex_adjust_key".
 */
public class ChannelUtil {

  private static final String KEY_CHANNEL = "obterex_channel";
  private static final String KEY_ADJUST = "obterex_adjust_key";

  /**
   * The sub-channel the package was made for, or "" when it carries none.
   */
  public static String getChannel(Context context) {
    return getMetaData(context, KEY_CHANNEL, "");
  }

  public static String getAdjustKey(Context context, String dftValue) {
    return getMetaData(context, KEY_ADJUST, dftValue);
  }

  private static String getMetaData(Context context, String key, String dftValue) {
    try {
      Bundle metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      // a numeric value comes back as a number
      if (metaData != null && metaData.get(key) != null) {
        return String.valueOf(metaData.get(key));
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return dftValue;
  }
}
