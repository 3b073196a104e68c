package com.wellaza.sdk.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.wellaza.sdk.core.DDSDKCore;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Device, app and system facts reported with BI events and server requests.
 */
public class DeviceUtils {

    private static final int MIN_PASSWORD_LEN = 6;

    private static long sLastTotalCpu;
    private static long sLastProcessCpu;

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Language and region, e.g. "zh_CN", or the language alone.
     */
    public static String getLanguage(Locale locale) {
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The IMEI, or null when the phone permission is missing or the system withholds it.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback, or null.
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getGameVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getGameVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : String.valueOf(info.versionCode);
    }

    public static long getFirstInstallTime(Context context) {
        return SystemUtil.getFirstInstallTime(context);
    }

    /**
     * Free system memory, e.g. "1.50 GB", or null without a context.
     */
    public static String getSystemAvaialbeMemorySize() {
        Context context = DDSDKCore.getInstance().getContext();
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return Formatter.formatFileSize(context, info.availMem);
    }

    /**
     * This process's share of all CPU time, in percent, since the previous call; 0 when unknown
     * (the first call, or /proc/stat closed to apps as from Android 8).
     */
    public static synchronized float getProcessCpuRate() {
        try {
            String[] cpu = readFirstLine("/proc/stat").trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < cpu.length; i++) {
                total += Long.parseLong(cpu[i]);
            }
            String stat = readFirstLine("/proc/self/stat");
            // the fields after "(name) ": state first, then utime and stime at 11 and 12
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            long process = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
            float rate = 0;
            if (sLastTotalCpu != 0 && total > sLastTotalCpu) {
                rate = 100f * (process - sLastProcessCpu) / (total - sLastTotalCpu);
            }
            sLastTotalCpu = total;
            sLastProcessCpu = process;
            return rate;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String readFirstLine(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        }
    }

    /**
     * MD5 of the UTF-8 bytes, lowercase hex.
     */
    public static String md5(String content) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The bytes as lowercase hex.
     */
    protected static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Checks a mobile number against the channel's pattern; without one (null or ""), against the
     * mainland rule of LibStringUtil.isPhone.
     */
    public static boolean isChinaPhoneLegal(String pattern, String mobile) {
        if (mobile == null) {
            return false;
        }
        return TextUtils.isEmpty(pattern) ? LibStringUtil.isPhone(mobile) : Pattern.matches(pattern, mobile);
    }

    /**
     * A password needs at least MIN_PASSWORD_LEN (6) characters, as the account windows ask.
     */
    public static boolean isMobilePassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LEN;
    }
}
