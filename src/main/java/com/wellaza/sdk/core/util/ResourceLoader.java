package com.wellaza.sdk.core.util;

import android.content.Context;

/**
 * Resources looked up by name in the app's package.
 */
public class ResourceLoader {

    /**
     * The id of the named resource of the type ("layout", "id", "string", ...); 0 when there is none.
     */
    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getResStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /**
     * The string's value.
     */
    public static String getResString(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }
}
