package com.wellaza.ddsharelib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;

import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DDShareTest {

    private String picture;

    @Before
    public void setUp() throws Exception {
        DDSdk.contextInited(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DDSDKCore.getInstance().setActivity(activity);
        // as DDSdk.ddOpenInit does: the share section of ddSetting.config
        ConfigReader reader = new ConfigReader();
        DDSDKCore.getInstance().readConfig(1001, "k1001", "1.0", "ddSetting.config", reader);
        DDShareSDK.getInstance(DDSDKCore.getInstance().getContext()).setConfig(reader.getInitCommon().getJSONObject("share").toString());
        // DDSdkUnityWrapper.setGameObject("Game") registers the wrapper's share callback through DDSdk.getInstance(),
        // which needs the channel class; until that is in, this registers it the same way.
        set(DDSdkUnityWrapper.class, "gameObject", "Game");
        set(DDSdk.class, "mShareCallBack", get(DDSdkUnityWrapper.class, "shareCallBack"));

        File file = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = file.getPath();
        UnityPlayer.clearMessages();
    }

    private static Object get(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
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
