/*
 * Runs the runtime request for READ_PHONE_STATE and, once the tries run out, a dialog leading to
 * the app's settings page. requestPermission checks the platform and target levels, asks
 * findRequestPermission which declared permissions are still missing, and calls
 * Activity.requestPermissions by reflection, counting down the shared requestCount. After the
 * count reaches zero, each call that finds the permission still missing posts showDialog to the UI
 * thread, and the static dialog field keeps a second copy from opening while one is on screen.
 */
package com.wellaza.sdk.core.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionUtil {
    private static String TAG = PermissionUtil.class.getSimpleName();
    /**
     * requestCount counts down from this value for the whole process and is not reset in this
     * class.
     */
    private static int REQUEST_PERMISSION_COUNT = 3; //尝试申请权限的次数
    private static int requestCount = REQUEST_PERMISSION_COUNT;
    public static boolean passPermission = false;
    private static AlertDialog dialog = null;

    /**
     * 检查权限
     *
     * @param mActivity 上下文
     * @param permission 权限名称
     * @return true:已授予权限 false:未授予权限
     */
    public static boolean checkPermission(Activity mActivity, String permission) {
        // Asks the activity about the current process id and uid; a null activity is logged and
        // treated as not granted.
        boolean result = false;
        if (mActivity == null) {
            LogUtil.e(TAG, "checkpermission error : activity is null");
        } else {
            if (PackageManager.PERMISSION_GRANTED == mActivity.checkPermission(
                permission, android.os.Process.myPid(), android.os.Process.myUid())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 修正申请的权限
     */
    public static List<String> findRequestPermission(Context mContext, List<String> permissions) {
        // Finds this app's PackageInfo among all installed packages and keeps each given
        // permission that the manifest declares but that is not yet granted. A permission missing
        // from the manifest throws RuntimeException. When the package info is not found or
        // declares nothing, the list is empty. mContext must be an Activity because of the cast in
        // the loop.
        List<String> permissionList = new ArrayList<>();
        List<String> localPermissionArray = new ArrayList<>();
        List<PackageInfo> packageInfoList =
                mContext.getPackageManager()
                        .getInstalledPackages(PackageManager.GET_PERMISSIONS);
        //查找本应用的包信息
        PackageInfo packageInfo = null;
        for (PackageInfo pi : packageInfoList) {
            if (pi.packageName.equals(mContext.getApplicationInfo().packageName)) {
                packageInfo = pi;
                break;
            }
        }
        if (packageInfo != null) {
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null && requestedPermissions.length > 0) {
                Collections.addAll(localPermissionArray, requestedPermissions);
                for (String requestPermission : permissions) {
                    if (localPermissionArray.contains(requestPermission)) {
                        if (!checkPermission((Activity) mContext, requestPermission)) {
                            permissionList.add(requestPermission);
                        }
                    } else {
                        throw new RuntimeException(
                                requestPermission + " permission not register in AndroidManifest");
                    }
                }
            }
        }
        return permissionList;
    }

    /**
     * 检测Helpshift 是否可用
     *
     * @return true:验证通过  false:验证失败
     */
    public static boolean isHelpShiftValiable(String classPath) {
        // Returns true when a fixed class name loads and its no-arg constructor builds an
        // instance; each of the three caught failures logs and returns false.
        boolean isComplete = true;

        try {
            Class helpshiftClass = Class.forName("com.helpshift.Core");
            helpshiftClass.newInstance();
        } catch (ClassNotFoundException e) {
            isComplete = false;
            Log.e("DDOneSDK", "helpshift ClassNotFoundException");
        } catch (IllegalAccessException e) {
            isComplete = false;
            Log.e("DDOneSDK", "helpshift IllegalAccessException");
        } catch (InstantiationException e) {
            isComplete = false;
            Log.e("DDOneSDK", "helpshift InstantiationException");
        }
        return isComplete;
    }

    /**
     * 申请权限
     */
    public static void requestPermission(Context mContext) {
        // Needs an Activity; a null or non-Activity context is logged and the call does nothing.
        if (mContext == null) {
            LogUtil.e(TAG, "[requestPermission] context was null");
            return;
        } else if (!(mContext instanceof Activity)) {
            LogUtil.e(TAG, "[requestPermission] context must instanceof Activity");
            return;
        }
        // Continues only on Android 6.0 (M) or later with a target level of M or higher; below
        // that, permissions are granted at install time and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //targetSdkVersion和sdk都不小于23时执行动态权限申请流程
            if (mContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                return;
            }
        } else {
            return;
        }
        try {
            final List<String> requestPermissionList = new ArrayList<>(); //申请的权限
            requestPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            //找到尚未授予的权限
            final List<String> returnPermission = findRequestPermission(mContext, requestPermissionList);
            if (returnPermission != null && !returnPermission.isEmpty()) {
                LogUtil.e(TAG, "lackPermissions:" + returnPermission);
                // The first REQUEST_PERMISSION_COUNT calls that find the permission missing each
                // spend one try; later calls only show the dialog. With 3 tries, the fourth such
                // call opens it.
                if(requestCount==0) {
                    //申请次数用完后提示前往设置开启权限
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String permission : returnPermission) {
                                if (!permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                                    continue;
                                }
                                if (dialog == null || !dialog.isShowing()) {
                                    // The dialog is built on the activity that
                                    // DDSDKCore.getInstance() returns, not on mContext.
                                    showDialog(DDSDKCore.getInstance().getActivity());
                                }
                                break;
                            }
                        }
                    });
                }else {
                    requestCount--;
                    //通过反射请求权限
                    Class<?> activityClass = Class.forName("android.app.Activity");
                    Method methodRequest = activityClass.getDeclaredMethod("requestPermissions", new Class[] {
                            String[].class, int.class
                    });
                    // Passes request code 1 to the activity's own permission-result callback.
                    methodRequest.invoke(mContext,
                            returnPermission.toArray(new String[returnPermission.size()]), 1);
                }
            }
        } catch (Exception e) {
            // Exceptions from findRequestPermission, the RuntimeException for an undeclared
            // permission included, and from the reflective call end up here and are only logged.
            Log.e(TAG, "#unexcepted - requestPermission e:" + e.getMessage());
        }
    }

    /**
     * Must run on the UI thread; requestPermission reaches it through ThreadUtils.runOnUiThread.
     * The dialog is kept in the static field so later calls can see whether it is still showing,
     * and outside taps do not close it.
     */
    public static void showDialog(final Context context){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("友情提示");
        builder.setMessage("您目前还没有给游戏 在手机上获取设备ID或写数据的权限，" +
            " 可能会导致游戏数据丢失或推送消息无法收到等，" +
            " 建议开启该权限");
        builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtil.simpleSetting(context);
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
         dialog = builder.show();
         dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the page. From API 9 on, this opens
     * the package's application details screen; older releases use the legacy settings component
     * with the package name as an extra. If starting fails, the general settings screen opens
     * instead.
     */
    public static void simpleSetting(Context context) {
        Intent i = new Intent();
        try {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Log.e("AppSettings", "APPLICATION_DETAILS_SETTINGS");
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = android.net.Uri.fromParts("package", context.getPackageName(), null);
                i.setData(uri);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                i.setAction(Intent.ACTION_VIEW);
                i.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
                i.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
            }
            context.startActivity(i);
        } catch (Exception e) {
            Log.e("AppSettings", e.getLocalizedMessage());
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }

}
