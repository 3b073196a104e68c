package com.obterex.sdk.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.views.BaseWindow;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.openApi.DDSdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StubServer;

/**
 * Plays the game and its player in the account tests: starts the SDK as a new process against the
 * server stand-in, opens the login the way the game does, and types and taps by view id name.
 */
class Player implements ObterexAccount.Delegate {

    static final String BASE = "http://127.0.0.1:" + StubServer.PORT;
    final StubServer server = StubServer.start();
    final List<String> events = new CopyOnWriteArrayList<>();
    Activity activity;

    /** A new process: the SDK's statics as after class loading, the session read from storage. */
    void startProcess() throws Exception {
        DDSdk.contextInited(RuntimeEnvironment.getApplication());
        AppInfo.save(1001, "k1001", false);
        // a new device for each test, so each test has its own guest account
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a" + System.nanoTime());
        }
        set(ObterexSdk.class, null, "sdkInstalled", false);
        for (String name : new String[]{"enabledModules", "pendingModules", "jobQueue"}) {
            Object o = get(ObterexSdk.class, null, name);
            if (o instanceof Map) ((Map<?, ?>) o).clear(); else ((Collection<?>) o).clear();
        }
        set(ConfigUtils.class, null, "isBackUp", false);
        set(ObterexAccount.class, null, "instance", null);
        Object session = LocalStorageUtils.readObject("session");
        if (session == null) {
            Constructor<ObterexSession> c = ObterexSession.class.getDeclaredConstructor();
            c.setAccessible(true);
            session = c.newInstance();
        } else {
            set(ObterexSession.class, session, "isFromCache", true);
            Field state = ObterexSession.class.getDeclaredField("state");
            state.setAccessible(true);
            state.set(session, Enum.valueOf(state.getType().asSubclass(Enum.class), "Closed"));
        }
        set(ObterexSession.class, null, "instance", session);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> constants = new HashMap<>();
        constants.put("environment", "production");
        constants.put("config_version", "4.0");
        constants.put("config_endpoint", BASE + "/config");
        constants.put("config_endpoint_backup", BASE + "/config-backup");
        constants.put("passport_server_endpoint", BASE + "/passport/server");
        constants.put("passport_client_endpoint", BASE + "/passport");
        ObterexSdk.install(activity, "1001", "s1001", constants, new ObterexSdk.OnInstallSdkListener() {
            public void onSuccess() { events.add("installed"); }
            public void onError(ObterexError error) { events.add("install error " + error.getIntValue()); }
        });
        await("installed");
        ObterexAccount.getInstance().setDelegate(this);
    }

    /** The game's login: open the session, and show the login window when nobody is logged in. */
    String openLogin() throws Exception {
        ObterexAccount.getInstance().openSession();
        String open = await("open");
        if (open.equals("open false")) {
            ObterexAccount.getInstance().login();
            idle();
        }
        return open;
    }

    /** Closes what the SDK shows, as the end of the process does. */
    void finish() {
        WindowManager.getInstance().onLogout();
        BaseWindow.dismissLoadingDialog();
        ShadowLooper.idleMainLooper();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (View v : new ArrayList<>(wm.getWindowViews())) {
            wm.removeView(v, true);
        }
    }

    /**
     * The shown view with this id name on the topmost window that has one, or null. The account
     * windows inflate their views once per process, so they may sit on an earlier test's screen.
     */
    View find(String idName) throws Exception {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        for (Object w : (Collection<?>) get(WindowManager.class, WindowManager.getInstance(), "windowStack")) {
            roots.add(0, ((PopupWindow) w).getContentView());
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    String text(String idName) throws Exception {
        View v = find(idName);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    void type(String idName, String text) throws Exception {
        ((TextView) shown(idName)).setText(text);
    }

    void tap(String idName) throws Exception {
        shown(idName).performClick();
        idle();
    }

    private View shown(String idName) throws Exception {
        View v = find(idName);
        if (v == null) {
            throw new AssertionError(idName + " is not on the screen");
        }
        return v;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the stand-in's answer until the condition holds; returns its value. */
    static <T> T until(Callable<T> condition) throws Exception {
        T value = null;
        for (int i = 0; i < 1000 && (value == null || Boolean.FALSE.equals(value)); i++) {
            idle();
            Thread.sleep(10);
            value = condition.call();
        }
        if (value == null || Boolean.FALSE.equals(value)) {
            throw new AssertionError("timed out");
        }
        return value;
    }

    /** Waits for the next event starting with the prefix, and takes it. */
    String await(String prefix) throws Exception {
        String e = until(() -> events.stream().filter(x -> x.startsWith(prefix)).findFirst().orElse(null));
        events.remove(e);
        return e;
    }

    static Object get(Class<?> type, Object target, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    public void onOpenSession(boolean isLoggedIn) { events.add("open " + isLoggedIn); }
    public void onLoginSuccess(ObterexSession s) { events.add("login " + s.getAccountType() + " " + s.getFpid() + (s.isNew() ? " new" : "")); }
    public void onLoginError(ObterexError e) { events.add("login error " + e.getIntValue()); }
    public void onBindAccountSuccess(ObterexSession s) { events.add("bind " + s.getFpid()); }
    public void onBindAccountError(ObterexError e) { events.add("bind error " + e.getIntValue()); }
    public void onUnbindAccountSuccess(ObterexSession s) { }
    public void onUnbindAccountError(ObterexError e) { }
    public void onResetPasswordPending(String fpid) { events.add("reset " + fpid); }
    public void onResetPasswordError(ObterexError e) { events.add("reset error " + e.getIntValue()); }
    public void onCloseUserCenter() { events.add("close user center"); }
    public void onLogout() { events.add("logout"); }
    public void onBindSocialInfo(boolean ok, List<String> ids, String msg) { events.add("social info " + ok + " " + ids); }
}
