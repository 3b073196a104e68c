/*
 * Records any uncaught exception as a JSON crash report and then ends the process. Calling
 * getInstance creates the single instance, and that alone installs it as the default uncaught
 * exception handler; init stores the context in a soft reference and installs the handler again.
 * On a crash, uncaughtException builds the stack text, getBaseInfo adds app, device and network
 * fields read through that context, and saveCrashInfoTofile writes the JSON to a file under the
 * current activity's files directory. The context is the only state these steps share.
 */
package com.obterex.sdk.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.wellaza.sdk.core.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局异常捕获,导入本地文件
 * 采集全局异常公共信息
 */
public class CrashCollectionHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = CrashCollectionHandler.class.getSimpleName();
    //文件前缀
    public static String CRASH_PREFIX = "crash_reoprt_";
    /**
     * Held softly, so the context can be reclaimed; getBaseInfo then sees null and the device
     * fields are skipped.
     */
    private SoftReference<Context> mSoftContext;

    /**
     * 禁止外部初始化
     */
    private CrashCollectionHandler() {
        // Runs once, when the holder class first loads, so the handler is active even before init
        // is called.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 初始化实例
     *
     * @return
     */
    public static CrashCollectionHandler getInstance() {
        return SINGLTON.INSTANCE;
    }

    /**
     * 全局异常捕获初始化
     *
     * @param context
     */
    public void init(Context context) {
        // Drops any previously stored context so repeated init calls keep only the latest one.
        if (mSoftContext != null) {
            mSoftContext.clear();
            mSoftContext = null;
        }
        mSoftContext = new SoftReference<Context>(context);
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.
     * lang.Thread, java.lang.Throwable)
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable returns without killing the process, leaving the previous thread state
        // as it was.
        if (ex == null) {
            return;
        }
        //捕获崩溃时间
        long crash_time = System.currentTimeMillis();
        //输出
        ex.printStackTrace();
        StringBuffer sb = new StringBuffer();
        JSONObject crashData = new JSONObject();
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The full trace is written first, and then each cause in the chain is written after it,
        // in order.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        Log.e("suiyi123", sb.toString());
        // If a JSON put throws, the file is not saved, but the finally block still ends the
        // process.
        try {
            crashData.put("stack_info", sb.toString());
            getBaseInfo(crashData);
            crashData.put("crash_ts", crash_time);
            //保存崩溃文件
            saveCrashInfoTofile(crashData.toString());
        } catch (JSONException e) {

        } finally {
            // Kills the process and exits with status 1 whether or not the report was saved.
            ex.printStackTrace();
            //退出
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 获取基本信息
     */
    private void getBaseInfo(JSONObject baseInfojson) {
        //参数校验
        if (baseInfojson == null) {
            return;
        }
        //上下文
        Context context = mSoftContext == null ? null : mSoftContext.get();
        //获取到sdk版本
        String sdkInfo = ObterexSdk.getVersionInfo(context);
        // With no context, the calls below throw and the catch drops every field not yet added;
        // stack_info and crash_ts are still kept.
        try {
            //获取到包信息
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (packInfo != null) {
                //app版本号
                baseInfojson.put("app_version_name", packInfo.versionName);
                baseInfojson.put("app_version_code", packInfo.versionCode);
            }
            //sdk信息
            // org.json drops a key whose value is null, so sdk_Info and total_memory are absent
            // when unknown.
            baseInfojson.put("sdk_Info", sdkInfo);
            baseInfojson.put("android_id", DeviceUtils.getAndroidId(context));
            boolean isRoot = SystemUtil.isRoot();
            baseInfojson.put("is_root", isRoot);

            //当前CPU信息
            float cpuRate = DeviceUtils.getProcessCpuRate();
            // A rate of exactly zero is taken as unknown and left out of the report.
            if (cpuRate != 0.0f) {
                baseInfojson.put("cpu_rate", cpuRate);
            }
            //系统可用内存大小
            String mSysAvailableMemory = DeviceUtils.getSystemAvaialbeMemorySize();
            if (mSysAvailableMemory != null) {
                baseInfojson.put("available_memory", mSysAvailableMemory);
            }
            //系统内存总大小
            String mSysTotalMemory = DeviceUtils.getTotalMemory();
            baseInfojson.put("total_memory", mSysTotalMemory);
            //app运行状态
            baseInfojson.put("app_run_status", ObterexSdk.isForeground());
            //网络类型
            int netWorkType = SystemUtil.getNetworkState(mSoftContext.get());
            // For example, a value equal to SystemUtil.NETWORN_WIFI gives "wifi".
            String netType = "mobile";
            // Only wifi and none get names of their own; mobile and any other value give "mobile".
            switch (netWorkType) {
                case SystemUtil.NETWORN_WIFI:
                    netType = "wifi";
                    break;
                case SystemUtil.NETWORN_MOBILE:
                    netType = "mobile";
                    break;
                case SystemUtil.NETWORN_NONE:
                    netType = "none";
                    break;
                default:
                    netType = "mobile";
                    break;
            }
            baseInfojson.put("net_connect_type", netType);
            //Mac地址
            String mac_addr = DeviceUtils.getMacAddress(mSoftContext.get());
            if (mac_addr != null) {
                baseInfojson.put("mac_addr", mac_addr);
            }
        } catch (Exception e) {

        }

    }

    /**
     * 保存日志崩溃日志信息到本地文件内
     *
     * @param crash
     */
    private void saveCrashInfoTofile(String crash) {
        // For example, a crash at time 1700000000000 gives the name
        // crash_reoprt_1700000000000.log.
        String fileName = CRASH_PREFIX + System.currentTimeMillis() + ".log";
        try {
            // The file is written only when external storage reports MEDIA_MOUNTED, even though
            // the target is the activity's internal files directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //系统文件
                String filesPath = ContextUtils.getCurrentActivity().getFilesDir().getPath() + "/crash/";
                Log.e(TAG, "crash dircter:" + filesPath);
                File file = new File(filesPath);
                if (!file.exists()) {
                    // Creates any missing parent directories, so the first crash on a device can
                    // still be saved.
                    file.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(filesPath + fileName);
                fos.write(crash.getBytes());
                fos.close();
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        Log.e(TAG, "crash info save success");
    }


    /**
     * 静态内部成员
     */
    static class SINGLTON {
        /**
         * Built when the holder class is first used, so the JVM's class initialization makes
         * creation happen only once.
         */
        private static CrashCollectionHandler INSTANCE = new CrashCollectionHandler();
    }
}
