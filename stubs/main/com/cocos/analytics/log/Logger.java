package com.cocos.analytics.log;

import android.util.Log;

/**
 * Stand-in for the Cocos analytics logger (not the real one): writes to the Android log.
 */
public class Logger {

  private static final String TAG = "CocosAnalytics";

  public static void debug(String msg) {
    Log.d(TAG, msg);
  }

  public static void error(String msg) {
    Log.e(TAG, msg);
  }

  public static void printException(Exception e) {
    Log.e(TAG, String.valueOf(e.getMessage()), e);
  }
}
