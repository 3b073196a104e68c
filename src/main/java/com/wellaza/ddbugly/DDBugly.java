/*
 * Sets up the crash reporter and forwards a user id to it. init fills a UserStrategy with the
 * package name, version name, channel and whether this process should upload, then starts
 * CrashReport. getProcessName reads the current process's name from /proc, so only the process
 * named like the package reports.
 */
package com.wellaza.ddbugly;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DDBugly {

    private DDBugly() {}

    public static void init(Context mContext, String appId, String channel, boolean isDebug) {
        //修改 userStrategy 属性
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(mContext);
        userStrategy.setAppPackageName(mContext.getPackageName());
        try {
            // If the package lookup throws, the channel and upload-process settings are skipped
            // too, as they follow in the same try block; the reporter still starts with the
            // partial strategy.
            userStrategy.setAppVersion(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0).versionName);
            userStrategy.setAppChannel(channel);//设置渠道
            String processName = getProcessName(android.os.Process.myPid());
            // A null name, from an unreadable /proc entry, is treated as the upload process.
            userStrategy.setUploadProcess(processName == null || processName.equals(mContext.getPackageName()));// 设置是否为上报进程
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CrashReport.initCrashReport(mContext, appId, isDebug, userStrategy);//初始化SDK
        Log.e("DDBugly", "bugly init success");
    }

    public static void reportUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // String.trim removes every character at or below a space, so trailing NUL
                // separators from cmdline are stripped as well.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

}
