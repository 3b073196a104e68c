package com.obterex.sdk.account;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.Game;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.views.BaseWindow;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowLooper;

import standin.StubServer;

/**
 * Plays the game and its player in the account tests: starts the SDK as a new process against the
 * server stand-in, opens the login the way the game does, and types and taps by view id name.
 */
class Player implements ObterexAccount.Delegate {

    final StubServer server = StubServer.start();
    final List<String> events = new CopyOnWriteArrayList<>();
    Activity activity;

    /** A new process: the SDK's statics as after class loading, the session read from storage as a reopened game has it. */
    void startProcess() throws Exception {
        Game.newProcess();
        Object session = LocalStorageUtils.readObject("session");
        if (session != null) {
            Game.set(session, "isFromCache", true);
            Class<?> state = ObterexSession.class.getDeclaredField("state").getType();
            Game.set(session, "state", Enum.valueOf(state.asSubclass(Enum.class), "Closed"));
            Game.set(ObterexSession.class, "instance", session);
        }
        activity = Game.install();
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
     * The shown view with this id name on the topmost window that has one, or null. The windows on
     * the account stack are searched as well.
     */
    View find(String idName) throws Exception {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        for (Object w : (Collection<?>) Game.get(WindowManager.getInstance(), "windowStack")) {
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

    /** Waits for the next event starting with the prefix, and takes it. */
    String await(String prefix) throws Exception {
        String e = Game.await(() -> events.stream().filter(x -> x.startsWith(prefix)).findFirst().orElse(null));
        events.remove(e);
        return e;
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
