package com.wellaza.ddbugly;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.util.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DDBuglyTest {

    @Test
    public void initAndUserIdReachTheCrashReport() {
        Context app = RuntimeEnvironment.getApplication();
        DDSdk.contextInited(app);
        // as DDApplication.onCreate and DDSdk.ddOpenSubmitUserInfo call it
        ReflectUtil.invokeFunction("com.wellaza.ddbugly.DDBugly", "init", new Class[] { Context.class, String.class, String.class, boolean.class },
                app, "bugly1001", "obterex", false);
        UserInfo role = new UserInfo();
        role.setRoleId("role42");
        DDSDKCore.getInstance().reportUserInfoToThirdSDK(role);

        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("init appId=bugly1001 debug=false package=com.ixvidex.jrtt version=1.0 channel=obterex uploadProcess=true",
                "userId=role42"), logged);
    }
}
