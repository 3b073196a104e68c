/*
 * Static entry point for an Android SDK. install loads a configuration, creates each listed module
 * by reflection, and either initializes it at once or keeps its config until a user is created or
 * logs in. Activity lifecycle callbacks are wrapped as jobs by runOrDelay, which runs them
 * immediately once sdkInstalled is set and otherwise queues them until the config success callback
 * drains the queue. After install, enabledModules receives lifecycle, user and payment events, and
 * callApi dispatches "module.method" strings to a module instance by reflection. All state is
 * static, so it is shared by the whole process.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obterex.sdk.internal.CrashCollectionHandler;
import com.obterex.sdk.internal.EnabledModules;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ChannelUtil;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexSdk {

    private static final String LOG_TAG = ObterexSdk.class.getSimpleName();
    private static final String SDK_NAME = "Obterex SDK for Android";
    private static final String SDK_VERSION = "3.1.0";

    /**
     * Set to true only inside the config success callback. While it is false, lifecycle jobs are
     * queued, isModuleEnabled returns false, and the duplicate-install check in install does not
     * trigger.
     */
    private static boolean sdkInstalled = false;

    /**
     * Holds lifecycle jobs submitted before installation; runJobsInQueue empties it once
     * sdkInstalled is true.
     */
    private static final JobQueue jobQueue = new JobQueue();
    /**
     * Modules that are initialized and receive forwarded events, keyed by the name exactly as
     * written in the config's modules array.
     */
    private static final EnabledModules enabledModules = new EnabledModules();
    /**
     * Configs of modules whose isUserLoginRequired is true. onNewUser and onUserLogin initialize
     * them, but entries are never removed, so every such call initializes them again.
     */
    private static final Map<String, JSONObject> pendingModules = new HashMap<String, JSONObject>();

    /**
     * Each listener field holds a single listener; registering again replaces the previous one.
     */
    public static OnReceivePushNotificationListener notificationListener = null;
    public static OnReceiveMarketingMessageListener marketingListener = null;

    /**
     * Last code set by setGameLanguage; it is null until then, or when the language has no
     * mapping.
     */
    public static String gameLanguageCode = null;

    public static String waringTx = null;

    /**
     * Set by onStart and cleared by onStop, separately from the ContextUtils foreground flag that
     * onResume and onPause set.
     */
    public static boolean isForeground = false;

    /**
     * Replaced wholesale by setTypeList; starts as an empty list.
     */
    private static List<String> SocialTypeList = new ArrayList<String>();

    /**
     * Same as the five-argument install with no runtime constants.
     */
    public static void install(Activity activity, String gameId, String secretKey, final OnInstallSdkListener listener) {
        install(activity, gameId, secretKey, null, listener);
    }

    /**
     * A null activity is reported through listener as error 104 before anything else. Otherwise
     * the activity becomes the current one even when the duplicate check then returns. Context,
     * crash collection, runtime constants and the first-launch record are all set up before config
     * loading, so they are in place when the callback creates modules.
     */
    public static void install(Activity activity, String gameId, String secretKey, Map<String, String> runtimeConstants, final OnInstallSdkListener listener) {
        final ObterexError obterexError = ObterexError.getInstance();
        if (activity == null) {
            obterexError.setErrorInfo(104, ObterexError.InvalidConfigData);
            listener.onError(obterexError);
            return;
        } else {
            ContextUtils.setCurrentActivity(activity);
        }

        // do not allow duplicated install
        if (isSdkInstalled()) {
            Log.w(LOG_TAG, "ObterexSdk.install() is called more than once, please check your codes.");
            return;
        }
        // init context
        ContextUtils.initialize(activity, gameId, secretKey);
        CrashCollectionHandler.getInstance().init(activity.getApplicationContext());

        // init runtime constants
        RuntimeConstantsUtils.update(runtimeConstants);

        // save first launch
        LocalStorageUtils.saveFirstLaunchIfNeed();

        // load configuration
        ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {
            @Override
            public void onSuccess(final JSONObject localConfig) {
                try {
                    // The config lists module names under "modules", and each name must also be a
                    // key holding that module's JSON config. A missing key throws and ends the
                    // whole install with error 100.
                    JSONArray modules = localConfig.getJSONArray("modules");
                    for (int i = 0; i < modules.length(); i++) {
                        String moduleName = modules.getString(i);
                        JSONObject moduleConfig = localConfig.getJSONObject(moduleName);
                        BaseModule module = null;
                        try {
                            module = ObterexSdk.getModuleByName(moduleName);
                        } catch (ClassNotFoundException e) {
                            Log.e("DDOneSDK", moduleName + " module init fail，check config again - ClassNotFoundException");
                        } catch (NoSuchMethodException e) {
                            Log.e("DDOneSDK", moduleName + " module init fail，check config again - NoSuchMethodException");
                        } catch (IllegalAccessException e) {
                            Log.e("DDOneSDK", moduleName + " module init fail，check config again - IllegalAccessException");
                        } catch (InvocationTargetException e) {
                            Log.e("DDOneSDK", moduleName + " module init fail，check config again - InvocationTargetException");
                        }
                        // A module whose class or getInstance cannot be found or invoked is logged
                        // and skipped, so install can still succeed without it. A class that is
                        // not a BaseModule throws ClassCastException instead, which reaches the
                        // outer catch.
                        if (module == null) {
                            continue;
                        }
                        // Modules that need a user only have their config stored here; onNewUser
                        // or onUserLogin initializes them later.
                        if (!module.isUserLoginRequired()) {
                            module.initialize(moduleConfig);
                            enabledModules.put(moduleName, module);
                        } else {
                            pendingModules.put(moduleName, moduleConfig);
                        }
                    }
                    Log.i(LOG_TAG, "Obterex SDK version: " + ObterexSdk.SDK_VERSION);
                    Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
                    Log.i(LOG_TAG, "Pending modules: " + pendingModules.keySet());
                    // If this callback runs again after a success, the module loop runs again and
                    // the queue is drained, but the install listener is not called a second time.
                    if (sdkInstalled) {
                        runJobsInQueue();
                    } else {
                        // The flag must be set before draining, because runJobsInQueue and
                        // runOrDelay both read it. From here on, new jobs run immediately instead
                        // of being queued.
                        sdkInstalled = true;
                        runJobsInQueue();

                        // only call once
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    // Any exception in the block lands here, including one from a module's
                    // initialize. Modules already put stay in enabledModules, sdkInstalled stays
                    // false, and queued jobs remain queued.
                    Log.e(LOG_TAG, "The configuration document is not in a well format.");
                    e.printStackTrace();
                    obterexError.setErrorInfo(100, ObterexError.SdkNotInstall);
                    listener.onError(obterexError);
                }
            }

            @Override
            public void onError(ObterexError error) {
                Log.e(LOG_TAG, "Failed to install Obterex SDK, error: " + error.getErrorMsg());
                listener.onError(error);
            }
        });
    }

    /**
     * Needs a current activity from install or a lifecycle call. The two Chinese codes map to the
     * Locale constants, and every other code becomes a language-only Locale; for example,
     * Norwegian gives "nb" and new Locale("nb"). Only that activity's Resources are updated.
     */
    public static void setGameLanguage(ObterexLanguage obterexLanguage){
        Log.i(LOG_TAG,"setGameLanguage language code = "+obterexLanguage);

        gameLanguageCode = getLanguageCode(obterexLanguage);
        if( gameLanguageCode != null){

            Resources resources = ContextUtils.getCurrentActivity().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            if(gameLanguageCode.equals("zh_CN"))
            {
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
            }
            else if(gameLanguageCode.equals("zh_TW"))
            {
                configuration.locale = Locale.TRADITIONAL_CHINESE;
            }
            else{
                configuration.locale = new Locale(gameLanguageCode);
            }
            resources.updateConfiguration(configuration,displayMetrics);
        }
    }

    /**
     * Maps each enum constant to the code setGameLanguage uses. The two Chinese variants carry a
     * region suffix ("zh_CN", "zh_TW") and the rest are bare language codes; the default branch
     * leaves null.
     */
    public static String getLanguageCode(ObterexLanguage obterexLanguage){
        String languageCode = null;
        switch (obterexLanguage){
            case Arabic: {
                languageCode = "ar";
                break;
            }
            case Dutch: {
                languageCode = "nl";
                break;
            }
            case English: {
                languageCode = "en";
                break;
            }
            case French: {
                languageCode = "fr";
                break;
            }
            case German: {
                languageCode = "de";
                break;
            }
            case Indonesian: {
                languageCode = "id";
                break;
            }
            case Italian: {
                languageCode = "it";
                break;
            }
            case Japanese: {
                languageCode = "ja";
                break;
            }
            case Korean: {
                languageCode = "ko";
                break;
            }
            case Norwegian: {
                languageCode = "nb";
                break;
            }
            case Polish: {
                languageCode = "pl";
                break;
            }
            case Portuguese: {
                languageCode = "pt";
                break;
            }
            case Russian: {
                languageCode = "ru";
                break;
            }
            case SimplifiedChinese: {
                languageCode = "zh_CN";
                break;
            }
            case Spanish: {
                languageCode = "es";
                break;
            }
            case Swedish: {
                languageCode = "sv";
                break;
            }
            case Thai: {
                languageCode = "th";
                break;
            }
            case TraditionalChinese: {
                languageCode = "zh_TW";
                break;
            }
            case Turkish: {
                languageCode = "tr";
                break;
            }
            default:
                // invalid cases
                break;
        }
        return languageCode;

    }
    public static void registerPushNotificationListener(OnReceivePushNotificationListener listener) {
        notificationListener = listener;
    }

    public static void registerMarketingListener(OnReceiveMarketingMessageListener listener){
        marketingListener = listener;
    }

    public interface OnReceivePushNotificationListener {
        void onReceivePushNotification(String messageTitle, String messageBody);

        void onPushRegisterReady(boolean isSuccess, String remark);
    }

    public interface OnReceiveMarketingMessageListener{
        void onReceiveMarketingMessage(String messageType, String messageTitle, String messageBody);
    }

    public static boolean isSdkInstalled() {
        return sdkInstalled;
    }

    public static boolean isFirstLaunch() {
        return LocalStorageUtils.isFirstLaunch();
    }

    public static String getSdkName() {
        return SDK_NAME;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    private static BaseModule getModuleByName(String moduleName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String moduleNameLowerCased = moduleName.toLowerCase();
        // For example, "Payment" becomes "com.obterex.sdk.payment.ObterexPayment". An empty name
        // throws at charAt(0).
        String moduleClassName = String.format("com.obterex.sdk.%s.Obterex%c%s",
                moduleNameLowerCased,
                Character.toUpperCase(moduleNameLowerCased.charAt(0)),
                moduleNameLowerCased.substring(1));
        // The named class must expose a static no-argument getInstance, and its result is cast to
        // BaseModule.
        return (BaseModule) ReflectionUtils.invokeStaticMethod(moduleClassName, "getInstance", null);
    }

    /**
     * Both checks matter: modules can sit in enabledModules before the installed flag is set, for
     * example after a failed install, but they count as enabled only once sdkInstalled is true.
     */
    public static boolean isModuleEnabled(String moduleName) {
        return isSdkInstalled() && enabledModules.containsKey(moduleName);
    }

    /**
     * The helper check is reached only when the module is enabled, so get never returns null here.
     */
    public static boolean isModuleHelperEnabled(String moduleName, String helperName) {
        return isSdkInstalled() && enabledModules.containsKey(moduleName) && enabledModules.get(moduleName).isHelperEnabled(helperName);
    }

    /**
     * api must have the form "module.method"; for example, "payment.buy" splits into two parts,
     * while "payment" or "a.b.c" is rejected. The module part is lowercased before lookup, so
     * "Payment.buy" looks for the key "payment". Every failure, including an exception from the
     * target, only logs and returns null, so a null return does not distinguish failure from a
     * null result.
     */
    public static Object callApi(String api, Class[] paramClasses, Object... params) {
        Object retValue = null;
        String[] moduleNameAndMethodName = api.split("\\.");
        if (moduleNameAndMethodName != null && moduleNameAndMethodName.length == 2) {
            String moduleName = moduleNameAndMethodName[0].toLowerCase();
            String methodName = moduleNameAndMethodName[1];
            if (!isModuleEnabled(moduleName)) {
                Log.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
            } else {
                try {
                    retValue = ReflectionUtils.invokeInstanceMethod(enabledModules.get(moduleName), methodName, paramClasses, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(LOG_TAG, "Error in callApi(), invalid api name: " + api);
        }
        return retValue;
    }

    /**
     * The target method must take (Bundle, ObterexCallback). Every failure path passes the same
     * error 105 to the callback, and it is set before any check.
     */
    public static void callApi(String api, final Bundle params, final ObterexCallback callback) {
        String[] moduleNameAndMethodName = api.split("\\.");
        final ObterexError error = ObterexError.getInstance();
        error.setErrorInfo(105, ObterexError.ReflectionError);
        // Parsing and lowercasing match the other callApi. On success the callback is left
        // entirely to the target method.
        if (moduleNameAndMethodName != null && moduleNameAndMethodName.length == 2) {
            String moduleName = moduleNameAndMethodName[0].toLowerCase();
            String methodName = moduleNameAndMethodName[1];
            if (!isModuleEnabled(moduleName)) {
                Log.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
                callback.onError(error);
            } else {
                try {
                    ReflectionUtils.invokeInstanceMethod(enabledModules.get(moduleName), methodName, new Class[]{Bundle.class, ObterexCallback.class}, params, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(error);
                }
            }
        } else {
            Log.e(LOG_TAG, "Error in callApi(), invalid api name: " + api);
            callback.onError(error);
        }
    }

    /**
     * These public log methods only delegate to the private on handlers below.
     */
    public static void logNewUser(String uid) {
        onNewUser(uid);
    }

    public static void logUserLogin(String uid) {
        onUserLogin(uid);
    }

    public static void logUserLogout() {
        onUserLogout();
    }

    public static void logUserInfoUpdate(Map<String, String> kvs) {
        onUserInfoUpdate(kvs);
    }

    public static void logPayment(String paymentId, String paymentMessage, String currency, JSONObject purchaseData, JSONObject orderData) {
        onPayment(paymentId, paymentMessage, currency, purchaseData, orderData);
    }

    /**
     * The session starts before pending modules are initialized. If creating or initializing one
     * throws, the modules after it stay uninitialized for this call, but the finally block still
     * notifies every enabled module.
     */
    private static void onNewUser(String uid) {
        // update local context session
        ContextUtils.startSession(uid);

        // init pending modules
        try {
            for (String moduleName : pendingModules.keySet()) {
                BaseModule module = getModuleByName(moduleName);
                module.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, module);
            }
            Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            enabledModules.onNewUser(uid);
        }
    }

    /**
     * Same steps as onNewUser, ending in onUserLogin for the enabled modules.
     */
    private static void onUserLogin(String uid) {
        // update local context session
        ContextUtils.startSession(uid);

        // init pending modules
        try {
            for (String moduleName : pendingModules.keySet()) {
                BaseModule module = getModuleByName(moduleName);
                module.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, module);
            }
            Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            enabledModules.onUserLogin(uid);
        }
    }

    /**
     * Modules are told of the logout before ContextUtils ends the session.
     */
    private static void onUserLogout() {
        enabledModules.onUserLogout();
        ContextUtils.endSession();
    }

    /**
     * ContextUtils receives the values before the modules are notified.
     */
    private static void onUserInfoUpdate(Map<String, String> kvs) {
        ContextUtils.onUserInfoUpdate(kvs);
        enabledModules.onUserInfoUpdate(kvs);
    }

    private static void onPayment(String paymentId, String paymentMessage, String currency, JSONObject purchaseData, JSONObject orderData) {
        enabledModules.onPayment(paymentId, paymentMessage, currency, purchaseData, orderData);
    }

    /**
     * The activity, foreground flag and session id update at once; only the module callbacks wait
     * for installation. The log line reads the current activity's intent, so the activity passed
     * in must not be null.
     */
    public static void onStart(Activity activity) {
        Log.i(LOG_TAG, "onStart()");
        ContextUtils.setCurrentActivity(activity);
        isForeground = true;
        ContextUtils.createSessionId();
        Log.i(LOG_TAG,"ObterexSdk onStart intent action =  " + ContextUtils.getCurrentActivity().getIntent().getAction());
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStart();
            }
        });
    }

    /**
     * The activity and the ContextUtils foreground flag update immediately even before
     * installation.
     */
    public static void onResume(Activity activity) {
        Log.i(LOG_TAG, "onResume()");
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.setIsAppInForeground(true);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onResume();
            }
        });
    }

    public static void onPause(Activity activity) {
        Log.i(LOG_TAG, "onPause()");
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.setIsAppInForeground(false);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onPause();
            }
        });
    }

    /**
     * The session id is cleared inside the job. Before installation it therefore stays set until
     * the queue is drained, while onStart creates one immediately.
     */
    public static void onStop(Activity activity) {
        Log.i(LOG_TAG, "onStop()");
        isForeground = false;
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStop();
                ContextUtils.clearSessionId();
            }
        });
    }

    public static void onDestroy(final Activity activity) {
        Log.i(LOG_TAG, "onDestroy()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onDestroy();
            }
        });
    }

    /**
     * The codes and intent are captured as finals, so a queued job delivers the original values
     * when it runs later.
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        Log.i(LOG_TAG, "onActivityResult()");
        ContextUtils.setCurrentActivity(activity);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onActivityResult(requestCode, resultCode, intent);
            }
        });
    }

    public static void onNewIntent(final Activity activity, final Intent intent) {
        ContextUtils.setCurrentActivity(activity);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onNewIntent( intent);
            }
        });
    }

    /**
     * A queued job keeps the given context and intent until installation drains it.
     */
    public static void onInstallReferrerReceiver(final Context context, final Intent intent) {
        Log.i(LOG_TAG, "onInstallReferrerReceiver()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onInstallReferrerReceiver(context,intent);
            }
        });
    }

    /**
     * Jobs are queued only before installation. After it, every job runs synchronously on the
     * caller's thread, and a null job is ignored.
     */
    private static void runOrDelay(JobQueue.Job job) {
        if (job != null) {
            if (isSdkInstalled()) {
                job.run();
            } else {
                jobQueue.add(job);
            }
        }
    }

    /**
     * Drains the queue until poll returns null; does nothing before installation.
     */
    private static void runJobsInQueue() {
        if (isSdkInstalled()) {
            while (true) {
                JobQueue.Job job = jobQueue.poll();
                if (job == null) {
                    break;
                }
                job.run();
            }
        }
    }

    /**
     * getIdentifier returns 0 when no string named fp_versionInfo exists. getString then throws,
     * the catch absorbs it, and the result stays null.
     */
    public static String getVersionInfo(Context context) {
        String versionInfo = null;
        try {
            int resId = context.getResources().getIdentifier("fp_versionInfo", "string", context.getPackageName());
            versionInfo = context.getString(resId);
            Log.e("suiyi", "versionInfo:" + versionInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    public static boolean isForeground() {
        return isForeground;
    }


    public interface OnInstallSdkListener {
        void onSuccess();

        void onError(ObterexError error);
    }

    public enum ObterexLanguage {
        Arabic,
        Dutch,
        English,
        French,
        German,
        Indonesian,
        Italian,
        Japanese,
        Korean,
        Norwegian,
        Polish,
        Portuguese,
        Russian,
        SimplifiedChinese,
        Spanish,
        Swedish,
        Thai,
        TraditionalChinese,
        Turkish
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getSocialTypeList. Passing null makes the getter return null.
     */
    public static void setTypeList(List<String> list) {
        SocialTypeList = list;
    }

    public static List<String> getSocialTypeList() {
        return SocialTypeList;
    }


    /**
     * Needs a current activity, set by install or a lifecycle call.
     */
    public static String getSubChannelId() {
        return ChannelUtil.getChannel(ContextUtils.getCurrentActivity());
    }

    /**
     * Holds environment name strings only; nothing in this file reads them.
     */
    public class EnviromentType {
        public static final String DEV = "development";
        public static final String PRODUCTION = "production";
        public static final String SANDBOX = "sandbox";
    }

}
