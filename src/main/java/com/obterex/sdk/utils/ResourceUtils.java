package com.obterex.sdk.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is no such resource.
 */
public class ResourceUtils {

  public static int getLayoutId(Context context, String name) {
    return getIdentifier(context, name, "layout");
  }

  public static int getId(Context context, String name) {
    return getIdentifier(context, name, "id");
  }

  public static int getStringId(Context context, String name) {
    return getIdentifier(context, name, "string");
  }

  public static int getDrawableId(Context context, String name) {
    return getIdentifier(context, name, "drawable");
  }

  public static int getStyleId(Context context, String name) {
    return getIdentifier(context, name, "style");
  }

  private static int getIdentifier(Context context, String name, String type) {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }
}
