/*
 * Stores and reads simple values in a private SharedPreferences file obtained through the activity
 * that DDLoginLib.getActivity returns, so that activity must be available before any call.
 * Serializable objects are kept as Base64 text by writeObject and rebuilt by readObject, both
 * going through save and retrieve on the same file. Reads fall back to the given default when the
 * key holds a value of another type.
 */
package com.wellaza.sdk.ddphoneloginlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalStorageUtils {

	public static final String APP_INFO = "app_info";
    public static final String KEY_UID_CREATE_TS = "created_ts";
    public static final String SMS_USER_SESSION = "sms_user_session";

	private static final String PREF_NAME = "dd_sp";


	public static void save( String key, Object value) {
		SharedPreferences sp = DDLoginLib.getActivity().getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Only String, Long, Integer, Boolean and Float are written; a null or other type matches
		// no branch, so commit runs with nothing changed and any old value under the key stays.
		if (value instanceof String) {
			edit.putString(key, (String) value);
		} else if (value instanceof Long) {
			edit.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			edit.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			edit.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			edit.putFloat(key, (Float) value);
		}
		// commit writes to disk synchronously, so the caller waits for the write.
		edit.commit();

	}

	public static String retrieve( String key, String defaultValue) {
		SharedPreferences sp = DDLoginLib.getActivity().getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE);
		String value = defaultValue;
		try {
			value = sp.getString(key, defaultValue);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static long retrieveLong( String key, long defaultValue) {
		SharedPreferences sp = DDLoginLib.getActivity().getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE);
		long value = defaultValue;
		try {
			value = sp.getLong(key, defaultValue);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static float retrieveFloat( String key, float defaultValue) {
		SharedPreferences sp = DDLoginLib.getActivity().getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE);
		float value = defaultValue;
		try {
			value = sp.getFloat(key, defaultValue);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return value;
	}



	public static boolean retrieveBoolean( String key, boolean defaultValue) {
		SharedPreferences sp = DDLoginLib.getActivity().getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE);
		boolean value = defaultValue;
		try {
			value = sp.getBoolean(key, defaultValue);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void wipe( String key) {
		SharedPreferences settings = DDLoginLib.getActivity().getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
		editor.commit();
	}

    public static void writeObject(final String key, final Object object) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(baos);
			os.writeObject(object);
			// The DEFAULT flag inserts line breaks into the text and readObject decodes with the
			// same flag; a non-Serializable object throws, the exception is caught and nothing is
			// saved.
			byte[] sessionByteArray = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
			save(key, new String(sessionByteArray));
			os.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object readObject(final String key) {
		Object object = null;
		try {
			String sessionStr = retrieve(key, null);
			if (sessionStr != null) {
				byte[] sessionByteArray = Base64.decode(sessionStr.getBytes(), Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(sessionByteArray);
				ObjectInputStream is = new ObjectInputStream(bais);
				// The result stays null when the key is absent or when decoding or deserializing
				// fails, e.g. when the stored class no longer matches.
				object = is.readObject();
				is.close();
				bais.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
