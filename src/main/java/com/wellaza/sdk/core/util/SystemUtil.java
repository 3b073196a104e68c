/*
 * Static Android helpers for device and app facts. A root check looks for su binaries and reads
 * their permission bits from a shell listing. PackageManager lookups find the launcher activity
 * and test whether a package is installed, and other methods classify the network, map languages
 * to codes and format timestamps. saveApkOpenTime and getAppLiveTime share two static fields, so
 * saveApkOpenTime must run first for getAppLiveTime to yield a server-based time.
 * getLaunchActivityName and isAppInstall take their Context from the DDSDKCore singleton, so that
 * singleton must already hold one.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

public class SystemUtil {

    private static String TAG = SystemUtil.class.getSimpleName();

    /**
     * Return values of getNetworkState; NETWORN_MOBILE is used for a connected mobile network
     * whose subtype matches none of the 2G, 3G or 4G cases.
     */
    public static final int NETWORN_NONE = 0;   // < none network
    public static final int NETWORN_WIFI = 1;   // < wifi
    public static final int NETWORN_2G = 2;     // < 2g
    public static final int NETWORN_3G = 3;     // < 3g
    public static final int NETWORN_4G = 4;     // < 4g
    public static final int NETWORN_MOBILE = 5; // < mobile

    /**
     * Set by saveApkOpenTime to SystemClock.elapsedRealtime() at that moment; stays 0 until then.
     */
    private static long apkOpenTime = 0;

    /**
     * Server time handed to saveApkOpenTime; getAppLiveTime adds the elapsed time since
     * apkOpenTime to it.
     */
    private static long mServerTime = 0;

    /**
     * Whether or not the system is rooted.
     *
     * @return true if system is rooted
     */
    public static boolean isRoot() {
        // A su binary counts only if it exists and isExecutable sees an s or x in its
        // owner-execute position; either of the two paths is enough.
        if ((new File("/system/bin/su").exists() && isExecutable("/system/bin/su"))
                || (new File("/system/xbin/su").exists() && isExecutable("/system/xbin/su"))) {
            return true;
        }

        return false;
    }

    /**
     * Runs "ls -l" on the path and checks only the first output line. Index 3 is the owner execute
     * slot of a listing such as "-rwsr-xr-x", where 's' means setuid plus execute. No output,
     * fewer than 4 characters or an IOException gives false.
     */
    private static boolean isExecutable(String filePath) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // 获取返回内容
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = in.readLine();
            Log.i(TAG, str);
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                // Runs on every exit path, including the early return true, so the child process
                // is destroyed each time.
                p.destroy();
            }
        }

        return false;
    }

    /**
     * Returns the class name of this package's launcher activity.
     *
     * @return the activity class name, or null if none is found
     */
    public static String getLaunchActivityName() {
        Context context = DDSDKCore.getInstance().getContext();
        String className = "";
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Limiting the intent to this app's own package returns only its own launcher activities,
        // and only the first match is used.
        intent.setPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> iterator = apps.iterator();
        if (iterator.hasNext()) {
            ResolveInfo info = iterator.next();
            if (info != null) {
                className = info.activityInfo.name;
                return className;
            }
        }
        // Reached when the query returns no activities or its first entry is null.
        return null;
    }

    /**
     * Pairs the device's monotonic clock with a server time so getAppLiveTime can extrapolate from
     * it; calling again resets both fields.
     */
    public static void saveApkOpenTime(long serverTime) {
        apkOpenTime = SystemClock.elapsedRealtime();
        mServerTime = serverTime;
    }

    /**
     * @param timeStamp milliseconds since the epoch
     * @return the time formatted as yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeFromTs(long timeStamp) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // A new formatter is built on each call and uses the default time zone and locale, so the
        // same timestamp can print differently on different devices.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(timeStamp);
    }

    public static long getFirstInstallTime(Context context) {
        long firstTime = 0;
        try {
            // firstInstallTime is in milliseconds since the epoch; if the lookup throws
            // NameNotFoundException, firstTime stays 0 and 0 is returned.
            firstTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            getTimeFromTs(firstTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstTime;
    }

    /**
     * Return the server-based time, advanced by the time elapsed since the app was opened.
     *
     * @return time in milliseconds
     */
    public static long getAppLiveTime() {
        // Example: saving server time 1,000,000 when elapsedRealtime is 5,000, then calling at
        // elapsedRealtime 8,000, gives 8,000 - 5,000 + 1,000,000 = 1,003,000. Before any save,
        // both fields are 0 and the result is just the time since boot.
        return SystemClock.elapsedRealtime() - apkOpenTime + mServerTime;
    }

    /**
     * Return the language code for the given language.
     *
     * @return {@link String } the language code, or null if the language has none
     */
    public static String getLanguageCode(DDSdk.Languages language) {
        String languageCode = null;

        // A null language throws NullPointerException when the enum is switched on; enum values
        // not listed below leave the result null.
        switch (language) {
            case Arabic:
                languageCode = "ar";
                break;
            case Dutch:
                languageCode = "nl";
                break;
            case English:
                languageCode = "en";
                break;
            case French:
                languageCode = "fr";
                break;
            case German:
                languageCode = "de";
                break;
            case Italian:
                languageCode = "it";
                break;
            case Japanese:
                languageCode = "ja";
                break;
            case Korean:
                languageCode = "ko";
                break;
            case Portuguese:
                languageCode = "pt";
                break;
            case Russian:
                languageCode = "ru";
                break;
            case SimplifiedChinese:
                // The two Chinese variants use region-qualified codes with an underscore, unlike
                // the bare two-letter codes elsewhere.
                languageCode = "zh_CN";
                break;
            case Spanish:
                languageCode = "es";
                break;
            case TraditionalChinese:
                languageCode = "zh_TW";
                break;
            case Turkish:
                languageCode = "tr";
                break;
            case Thai:
                languageCode = "th";
                break;
            case Swedish:
                languageCode = "sv";
                break;
            case Polish:
                languageCode = "pl";
                break;
            case Indonesian:
                languageCode = "id";
                break;
            case Norwegian:
                languageCode = "nb";
                break;

        }

        return languageCode;
    }

    /**
     * 获取网络类型
     */
    public static int getNetworkState(Context context) {
        // The order of checks matters: with no active or available network it returns NONE at
        // once, and Wi-Fi is tested before mobile, so Wi-Fi wins when both are up.
        int netType = NETWORN_NONE;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return netType;
        }
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return netType;
        }

        // is wifi
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (null != state) {
                // A CONNECTING state counts the same as CONNECTED.
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    netType = NETWORN_WIFI;
                    return netType;
                }
            }
        }

        // is mobile network
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null) {
            NetworkInfo.State state = mobileInfo.getState();
            String strSubTypeName = mobileInfo.getSubtypeName();
            if (null != state) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    // The generation comes from the active network's subtype, while state and
                    // subtype name come from mobileInfo.
                    switch (activeNetInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = NETWORN_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = NETWORN_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            netType = NETWORN_3G;
                            break;
                        default:
                            // Subtypes with no case above fall back to a case-insensitive match on
                            // the subtype name; for example "wcdma" gives 3G, and any other name
                            // gives NETWORN_MOBILE.
                            if (strSubTypeName.equalsIgnoreCase("TD-SCDMA") || strSubTypeName.equalsIgnoreCase("WCDMA") || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = NETWORN_3G;
                            } else {
                                netType = NETWORN_MOBILE;
                            }
                    }
                    return netType;
                }
            }
        }
        // Reached when a network is active but neither Wi-Fi nor mobile is connected or
        // connecting, so NETWORN_NONE is returned.
        return netType;
    }

    public static boolean isAppInstall(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // A package that is not installed makes getPackageInfo throw NameNotFoundException,
            // which leads to false; both outcomes are logged at error level.
            packageInfo = DDSDKCore.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0);
            Log.e(TAG, "packageInfo:" + packageInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            Log.e(TAG, "packageInfo is not");
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
