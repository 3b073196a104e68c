/*
 * Calls into classes by name through reflection, so callers need no compile-time reference to
 * them. invokeFunction calls a static method. reflectReturn and reflectWith first fetch an
 * instance from a static no-arg factory and then call a method on it, and only reflectReturn
 * returns the result. invokePushInit runs a push manager's init and hands its registration id to
 * DDSDKCore.pushInitComplete. The four checked reflection exceptions are caught and logged rather
 * than thrown.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    private static String TAG = ReflectUtil.class.getSimpleName();

    /**
     * 通过反射调用静态方法
     * reflectReturn 和 reflectWith 方法同样实现了反射功能
     * 用法：reflectReturn("包路径", "get实例方法", "执行方法名", "TAG名", 实参数组, 实参类型列表)
     */
    public static void invokeFunction(String classpath, String funcName,
        Class[] params_class, Object... params_value) {
        // getDeclaredMethod sees only methods declared on that class itself, not inherited ones,
        // and a non-public target fails with IllegalAccessException because accessibility is not
        // changed. params_class must list the exact parameter types, e.g. int.class rather than
        // Integer.class for an int parameter.
        try {
            Class o = Class.forName(classpath);
            Method m = o.getDeclaredMethod(funcName, params_class);
            m.invoke(null, params_value);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "classpath:" + classpath + "  funcName:" + funcName
                + " ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "classpath:" + classpath + "  funcName:" + funcName
                + " NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "classpath:" + classpath + "  funcName:" + funcName
                + " IllegalAccessException");
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps an exception thrown by the target method itself, so
            // its stack trace is printed as well as the log line.
            e.printStackTrace();
            Log.e(TAG, "classpath:" + classpath + "  funcName:" + funcName
                + " InvocationTargetException");
        }
    }

    /**
     * 执行DDPush 初始化
     */
    public static boolean invokePushInit(boolean isDebug) {
        // Gets the push manager singleton, calls DDPushInit with the debug flag and the
        // application context, and uses the string form of the result as the id; when that string
        // is empty it asks getRegisterId instead. The id, possibly "", goes to pushInitComplete,
        // and true is returned. A caught reflection failure returns false and skips
        // pushInitComplete.
        try {
            Class o = Class.forName("com.wellaza.ddjgpush.DDPushManager");
            Method m_getInstance = o.getDeclaredMethod("getInstance");
            Object manager = m_getInstance.invoke(null);

            Method m = o.getDeclaredMethod("DDPushInit", boolean.class, Context.class);
            Object result = m.invoke(manager, isDebug, DDSDKCore.getInstance().getContext().getApplicationContext());

            String JID = (TextUtils.isEmpty(result.toString()) ? "" : result.toString());
            //存在无法获取JID的情况
            if(TextUtils.isEmpty(result.toString())){ //为空 去获取下JID
                Method m_getregid = o.getDeclaredMethod("getRegisterId");
                Object regid = m_getregid.invoke(manager);
                JID = (TextUtils.isEmpty(regid.toString()) ? "" : regid.toString());
            }
            DDSDKCore.getInstance().pushInitComplete(JID);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "classpath:" + "com.wellaza.ddjgpush.DDPushManager"+ " ClassNotFoundException");
            return false;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "classpath:" + "com.wellaza.ddjgpush.DDPushManager" + " NoSuchMethodException");
            return false;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "classpath:" + "com.wellaza.ddjgpush.DDPushManager"+ " IllegalAccessException");
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e(TAG, "classpath:" + "com.wellaza.ddjgpush.DDPushManager"+ " InvocationTargetException");
            return false;
        }
        return true;
    }

    /**
     * Gets an instance from the static no-arg method structor, then calls funcName on it with the
     * arguments struptorParams of the types classes (both null for a no-arg funcName). Returns that
     * result, or null when a reflective step fails. Failures are logged under the given TAG.
     */
    public static Object reflectReturn(String classpath, String structor, String funcName, String TAG,
                                       Object[] struptorParams, Class... classes){

        Object returnResult = null;
        try {
            Class o = Class.forName(classpath);
            Method m_getInstance = o.getDeclaredMethod(structor);
            // struptorParams are funcName's arguments, typed by classes; the factory takes none.
            Object manager = m_getInstance.invoke(null);

            Method invokeM = null;
            // A null or empty classes selects the no-arg overload of funcName.
            if (classes != null && classes.length > 0) {
                invokeM = o.getDeclaredMethod(funcName, classes);
            } else {
                invokeM = o.getDeclaredMethod(funcName);
            }
            // struptorParams is the varargs array itself, so its elements become funcName's
            // arguments, and null works for a no-arg method.
            returnResult = invokeM.invoke(manager, struptorParams);
        } catch (NoSuchMethodException e) {
            Log.e("DDOneSDK", TAG + " NoSuchMethodException");
        }catch (ClassNotFoundException e) {
            Log.e("DDOneSDK", TAG + " ClassNotFoundException");
        }catch (IllegalAccessException e) {
            Log.e("DDOneSDK", TAG + " IllegalAccessException");
        }catch (InvocationTargetException e) {
            Log.e("DDOneSDK", TAG + " InvocationTargetException");
        }
        return returnResult;
    }

    /**
     * Does the same lookup and call as reflectReturn, with the same use of struptorParams and
     * classes, but drops the result. Failures are logged under the fixed "DDOneSDK" tag with TAG
     * in the message.
     */
    public static void reflectWith(String classpath, String structor, String funcName, String TAG,
                                       Object[] struptorParams, Class... classes){

        try {
            Class o = Class.forName(classpath);
            Method m_getInstance = o.getDeclaredMethod(structor);
            Object manager = m_getInstance.invoke(null);

            Method invokeM = null;
            if (classes != null && classes.length > 0) {
                invokeM = o.getDeclaredMethod(funcName, classes);
            } else {
                invokeM = o.getDeclaredMethod(funcName);
            }
            invokeM.invoke(manager, struptorParams);
        } catch (NoSuchMethodException e) {
            Log.e("DDOneSDK", TAG + " NoSuchMethodException");
        }catch (ClassNotFoundException e) {
            Log.e("DDOneSDK", TAG + " ClassNotFoundException");
        }catch (IllegalAccessException e) {
            Log.e("DDOneSDK", TAG + " IllegalAccessException");
        }catch (InvocationTargetException e) {
            Log.e("DDOneSDK", TAG + " InvocationTargetException");
        }
    }
}
