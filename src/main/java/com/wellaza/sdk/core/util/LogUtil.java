/*
 * Gates Android logging behind two flags and keeps an in-memory JSON trace of API calls. d, e, v
 * and w print only when setLOG has turned LOG on or when TestSwitch is true; TestSwitch is set
 * once, at class load, from what SystemUtil.isAppInstall returns for a fixed package name.
 * LogToFile records each call as a numbered step in logJson regardless of those flags. getLogMap
 * hands out that live object, and clearLogSet drops it.
 */
package com.wellaza.sdk.core.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {

    private static boolean LOG = false;
    private static boolean TestSwitch = false;//是否自动化测试模式
    private static boolean traceFile = true;//是否记录api请求信息
    /**
     * Step counter starting at 1. clearLogSet does not reset it, so after three logged steps and a
     * clear the next entry is "step:4".
     */
    private static AtomicInteger logCount = new AtomicInteger(1);
    private static volatile JSONObject logJson;

    static {
        TestSwitch = SystemUtil.isAppInstall("com.wellaza.bitestswitch");
    }

    /**
     * 记录并输出api信息
     *
     * @param params 参数
     * @param methodName 方法名
     * @param className 类名
     */
    public static synchronized void LogToFile(String params, String methodName, String className) {
        // traceFile starts true and nothing in this class changes it. Synchronized so that
        // creating logJson and adding to it do not interleave between callers.
        if (traceFile) {
            if (logJson == null) {
                logJson = new JSONObject();
            }
            int key = logCount.getAndIncrement();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("MethodName", methodName);
                jsonObject.put("class", className);
                if (!TextUtils.isEmpty(params)) {
                    jsonObject.put("params", params);
                }
                logJson.put(String.format("step:%d", key), jsonObject);//按步骤编号存放,避免覆盖key
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Printed even when LOG and TestSwitch are both off.
            Log.e("apiTestPrint", "step:" + key + "---类名：" + className + "---方法名：" + methodName + "---参数：" + (TextUtils.isEmpty(params) ? "" : params));
        }

    }

    /**
     * Turns the map into a JSON object string and passes it to the String overload. If put throws,
     * for example on a non-finite double, nothing is logged for this call.
     */
    public static void LogToFile(HashMap<String, Object> params, String methodName, String className) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (params != null) {
                Iterator<String> keys = params.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    jsonObject.put(key, params.get(key));
                }
            }
            LogToFile(jsonObject.toString(), methodName, className);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static synchronized void clearLogSet() {
        if (logJson != null) {
            logJson = null;
        }
    }

    public static void d(String tag, String v) {
        if (LOG || TestSwitch) {
            Log.d(tag, v);
        }
    }

    public static void e(String tag, String v) {
        if (LOG || TestSwitch) {
            Log.e(tag, v);
        }
    }

    public static void e(String tag, String v, Throwable tr) {
        if (LOG || TestSwitch) {
            Log.e(tag, v, tr);
        }
    }

    /**
     * Returns the shared object itself, or null before the first LogToFile call or after
     * clearLogSet.
     */
    public static JSONObject getLogMap() {
        return logJson;
    }

    public static boolean isLOG() {
        return LOG || TestSwitch;
    }

    public static void setLOG(boolean log) {
        LOG = log;
    }

    public static void v(String tag, String v) {
        if (LOG || TestSwitch) {
            Log.v(tag, v);
        }
    }

    public static void w(String tag, String v) {
        if (LOG || TestSwitch) {
            Log.w(tag, v);
        }
    }
}
