package com.obterex.sdk.utils;

import android.content.Context;

import com.wellaza.sdk.core.util.ResourceLoader;

/**
 * Resource ids looked up by name in the app's package; 0 when there is no such resource.
 */
public class ResourceUtils {

  public static int getLayoutId(Context context, String name) {
    return ResourceLoader.getId(context, name, "layout");
  }

  public static int getId(Context context, String name) {
    return ResourceLoader.getId(context, name, "id");
  }

  public static int getStringId(Context context, String name) {
    return ResourceLoader.getId(context, name, "string");
  }

  public static int getDrawableId(Context context, String name) {
    return ResourceLoader.getId(context, name, "drawable");
  }

  public static int getStyleId(Context context, String name) {
    return ResourceLoader.getId(context, name, "style");
  }
}
