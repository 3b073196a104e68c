/*
 * Sends share requests as JSON strings to DDSdkUnityWrapper.ddOpenSDKShare, the way Unity does,
 * and checks the callbacks sent back to the "Game" object through UnityPlayer. setUp builds
 * GameActivity, names the game object, writes a small PNG to the cache directory for picture
 * shares and clears old messages; tearDown calls Game.endProcess. With no WeChat or QQ installed,
 * every share type reports the same failure. With QQ installed, QQ's answer is fed back through
 * the activity result.
 */
package com.wellaza.ddsharelib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixvidex.jrtt.GameActivity;
import com.obterex.sdk.Game;
import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DDShareTest {

    private String picture;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // the application start has read the share settings; the game's activity is the SDK's
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // This name is the prefix of every callback, as in "Game.onDDSDKShareCallback(...)".
        DDSdkUnityWrapper.setGameObject("Game");

        File file = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 16x16 PNG is written so that the picture share points at an existing file.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = file.getPath();
        // Cleared so that lastMessages holds only this test's callbacks.
        UnityPlayer.clearMessages();
    }

    @After
    public void tearDown() {
        Game.endProcess();
    }

    /** Text, picture, video and web page shares to one platform, as Unity sends them. */
    private List<String> shareAll(int plat) {
        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":" + plat + ",\"shareType\":1,\"friendsOrCircle\":true,\"content\":\"hello\",\"title\":\"t\",\"url\":\"https://game.example/\"}");
        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":" + plat + ",\"shareType\":2,\"friendsOrCircle\":false,\"picPath\":\"" + picture + "\"}");
        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":" + plat + ",\"shareType\":3,\"friendsOrCircle\":true,\"url\":\"https://game.example/v.mp4\",\"title\":\"v\",\"description\":\"d\"}");
        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":" + plat + ",\"shareType\":4,\"friendsOrCircle\":false,\"url\":\"https://game.example/\",\"title\":\"w\",\"description\":\"d\"}");
        ShadowLooper.idleMainLooper();
        return UnityPlayer.lastMessages();
    }

    @Test
    public void sharesToWechatReportItIsNotInstalled() {
        // All four share types give the same callback, with platform "wechart", result
        // "wechatUninstall" and code -2.
        assertEquals(Collections.nCopies(4, "Game.onDDSDKShareCallback({\"platform\":\"wechart\",\"result\":\"wechatUninstall\",\"code\":-2})"),
                shareAll(1));
    }

    @Test
    public void sharesToQqReportTheQqFailure() {
        // Without the QQ app, every share type gives result "fail" with code 0.
        assertEquals(Collections.nCopies(4, "Game.onDDSDKShareCallback({\"platform\":\"qq\",\"result\":\"fail\",\"code\":0})"),
                shareAll(2));
    }

    @Test
    public void qqOnThePhoneAnswersTheShare() {
        Game.installApp(Game.QQ, null);
        // Two rounds: the answer {"ret":0} gives "success" with code 1, and a null key_response
        // gives "cannel" with code -1.
        for (String answer : new String[]{"{\"ret\":0}", null}) {
            DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":2,\"shareType\":1,\"friendsOrCircle\":true,\"content\":\"hello\",\"title\":\"t\",\"url\":\"https://game.example/\"}");
            ShadowLooper.idleMainLooper();
            Intent toQq = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Game.QQ, toQq.getPackage());
            assertEquals("https://game.example/", toQq.getStringExtra("targetUrl"));
            // QQ answers the game activity, which hands the result on
            shadowOf(activity).receiveResult(toQq, 10103, new Intent().putExtra("key_response", answer));
        }
        assertEquals(List.of("Game.onDDSDKShareCallback({\"platform\":\"qq\",\"result\":\"success\",\"code\":1})",
                "Game.onDDSDKShareCallback({\"platform\":\"qq\",\"result\":\"cannel\",\"code\":-1})"), UnityPlayer.lastMessages());
    }
}
