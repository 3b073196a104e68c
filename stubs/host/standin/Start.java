/*
 * Stand-in for a Unity game on a device (not the real one): the start. Under Robolectric it starts the server
 * stand-in, lets Android create DDApplication from the manifest, launches the game activity (which forwards its
 * lifecycle to DDSdk), then reads Unity calls from standard input, one a line ("setGameObject Game", "ddOpenSDKInit",
 * "ddOpenSDKPay {json}", ...), calls DDSdkUnityWrapper's static method of that name with them (the last argument
 * takes the rest of the line) and prints what it returns; the Unity stand-in prints every UnitySendMessage.
 * "tap <view id name>" and "type <view id name> <text>" act on the screen as a player does, who also sees toasts.
 * Run: mvn -q test-compile exec:exec@start
 */
package standin;

import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvidex.jrtt.GameActivity;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static java.nio.charset.StandardCharsets.UTF_8;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        StubServer.start();
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        StubServer.start();
        // a device has an Android id (Robolectric's has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a5e1d2c3b4f50617");
        Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                int toasts = ShadowToast.shownToastCount();
                try {
                    call(line.trim());
                } catch (Exception e) {
                    System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
                }
                idle();
                if (ShadowToast.shownToastCount() > toasts) {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }

    private static void call(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (words[0].equals("tap")) {
            view(rest).performClick();
            return;
        }
        if (words[0].equals("type")) {
            String[] args = rest.split(" ", 2);
            ((TextView) view(args[0])).setText(args.length > 1 ? args[1] : "");
            return;
        }
        for (Method method : DDSdkUnityWrapper.class.getMethods()) {
            if (method.getName().equals(words[0]) && Modifier.isStatic(method.getModifiers()) && !method.isVarArgs()) {
                Class<?>[] types = method.getParameterTypes();
                String[] texts = types.length == 0 ? new String[0] : rest.split(" ", types.length);
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == int.class ? Integer.valueOf(texts[i]) : types[i].isEnum()
                            ? Enum.valueOf(types[i].asSubclass(Enum.class), texts[i]) : texts[i];
                }
                Object result = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
                return;
            }
        }
        System.out.println("! no such call: " + words[0]);
    }

    /**
     * The shown view with this id name (the app's, else Android's) in the topmost window that has one: the open
     * popup, the open dialog, then the windows on screen (the activity's).
     */
    public static View view(String idName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        id = id != 0 ? id : app.getResources().getIdentifier(idName, "id", "android");
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = Shadows.shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView().getRootView());
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view on screen: " + idName);
    }

    /** Runs what is due on the main thread for a second of the clock, letting the stand-in's replies come in. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }
}
