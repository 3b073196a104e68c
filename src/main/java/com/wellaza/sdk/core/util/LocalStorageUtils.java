/*
 * Stores and reads values in the private SharedPreferences file named by PREF_NAME, reached
 * through the context that DDSDKCore.getInstance() returns. Typed values go through save and the
 * retrieve methods. Arbitrary objects go through writeObject, which Java-serializes them and saves
 * the Base64 text as a string, and through readObject, which reverses that. wipe removes a key
 * whatever its type.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellaza.sdk.core.DDSDKCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalStorageUtils {
    public static final String APP_INFO = "app_info";

    public static final String KEY_UID_CREATE_TS = "created_ts";
    public static final String USER_SESSION = "user_session";
    private static final String PREF_NAME = "dd_sp";
    /** 上报数据 */
    public static final String DELAY_BI_PAYMENT = "delay_bi_payment";

    /**
     * Returns null when the key is absent or when decoding or deserializing fails. The stored text
     * must come from writeObject.
     */
    public static Object readObject(String key) {
        Object obj = null;
        try {
            String preference = retrieve(key, null);
            if (preference != null) {
                // Base64.DEFAULT output wraps its lines, and decoding with the same flag accepts
                // those line breaks.
                byte[] base64 = Base64.decode(preference.getBytes(), Base64.DEFAULT);

                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(base64);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                obj = objectInputStream.readObject();
                objectInputStream.close();
                byteArrayInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;

    }

    /**
     * When the key holds a value that is not a string, getString throws ClassCastException and
     * dftValue is returned instead; the other retrieve methods follow the same rule for their own
     * types.
     */
    public static String retrieve(String key, String dftValue) {
        SharedPreferences preferences =
                DDSDKCore.getInstance().getContext().getSharedPreferences(LocalStorageUtils.PREF_NAME, Context.MODE_PRIVATE);
        try {
            return preferences.getString(key, dftValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return dftValue;
    }

    public static boolean retrieveBoolean(String key, boolean dftValue) {
        SharedPreferences preferences =
                DDSDKCore.getInstance().getContext().getSharedPreferences(LocalStorageUtils.PREF_NAME, Context.MODE_PRIVATE);
        try {
            return preferences.getBoolean(key, dftValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return dftValue;
    }

    public static float retrieveFloat(String key, float dftValue) {
        SharedPreferences preferences =
                DDSDKCore.getInstance().getContext().getSharedPreferences(LocalStorageUtils.PREF_NAME, Context.MODE_PRIVATE);
        try {
            return preferences.getFloat(key, dftValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return dftValue;
    }

    /**
     * An Integer written by save is stored as an int, so reading it here throws ClassCastException
     * and dftValue comes back.
     */
    public static long retrieveLong(String key, long dftValue) {
        SharedPreferences preferences =
                DDSDKCore.getInstance().getContext().getSharedPreferences(LocalStorageUtils.PREF_NAME, Context.MODE_PRIVATE);
        try {
            return preferences.getLong(key, dftValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return dftValue;
    }


    /**
     * Writes only String, Long, Integer, Boolean and Float values. Any other type, null included,
     * leaves the key as it was, so deleting takes wipe. apply updates the in-memory values at once
     * and writes to disk in the background.
     */
    public static void save(String key, Object value) {
        SharedPreferences preferences =
                DDSDKCore.getInstance().getContext().getSharedPreferences(LocalStorageUtils.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.apply();
    }

    public static void wipe(String key) {
        SharedPreferences preferences =
                DDSDKCore.getInstance().getContext().getSharedPreferences(LocalStorageUtils.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * value must be serializable; otherwise the exception is logged and nothing is saved. The
     * Base64 text is stored through save as a String, which readObject later decodes.
     */
    public static void writeObject(String key, Object value) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(value);
            byte[] base64 = Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            save(key, new String(base64));
            objectOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
