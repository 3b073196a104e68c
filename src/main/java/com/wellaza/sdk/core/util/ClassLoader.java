package com.wellaza.sdk.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Constructor;

/**
 * Makes the channel's implementation of an SDK type. The channel class is named by the
 * application meta-data "dd_channel_class"; it is compiled into the app, so loadDex only keeps the
 * context whose class loader loads it.
 */
public class ClassLoader {

    private static final String CHANNEL_CLASS = "dd_channel_class";
    private static final ClassLoader INSTANCE = new ClassLoader();

    private Context mContext;

    private ClassLoader() {
    }

    public static ClassLoader getInstance() {
        return INSTANCE;
    }

    public void loadDex(Context context) {
        mContext = context;
    }

    /**
     * A new instance of the channel class, made through its no-arg constructor (which may be
     * protected). Throws when the setting is missing or names no subclass of base.
     */
    public <T> T loadClass(Class<T> base) {
        String className = null;
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                className = info.metaData.getString(CHANNEL_CLASS);
            }
            if (className == null) {
                throw new IllegalStateException("meta-data " + CHANNEL_CLASS + " is not set");
            }
            Class<? extends T> channel = Class.forName(className, true, mContext.getClassLoader()).asSubclass(base);
            Constructor<? extends T> constructor = channel.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("can't make the channel class " + className, e);
        }
    }
}
