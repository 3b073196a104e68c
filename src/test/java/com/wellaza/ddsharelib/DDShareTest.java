package com.wellaza.ddsharelib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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

    @Before
    public void setUp() throws Exception {
        // the application start has read the share settings; the game's activity is the SDK's
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        DDSdkUnityWrapper.setGameObject("Game");

        File file = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = file.getPath();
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
        assertEquals(Collections.nCopies(4, "Game.onDDSDKShareCallback({\"platform\":\"wechart\",\"result\":\"wechatUninstall\",\"code\":-2})"),
                shareAll(1));
    }

    @Test
    public void sharesToQqReportTheQqFailure() {
        assertEquals(Collections.nCopies(4, "Game.onDDSDKShareCallback({\"platform\":\"qq\",\"result\":\"fail\",\"code\":0})"),
                shareAll(2));
    }
}
