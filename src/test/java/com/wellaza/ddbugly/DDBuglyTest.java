/*
 * Checks that the crash report set up at application start and the role id passed to
 * reportUserInfoToThirdSDK both reach CrashReport. Both are read back from what was logged under
 * the "CrashReport" tag through ShadowLog.
 */
package com.wellaza.ddbugly;

import static org.junit.Assert.assertEquals;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DDBuglyTest {

    @Test
    public void initAndUserIdReachTheCrashReport() {
        // DDApplication.onCreate has initialized the crash report; DDSdk.ddOpenSubmitUserInfo calls this
        UserInfo role = new UserInfo();
        role.setRoleId("role42");
        DDSDKCore.getInstance().reportUserInfoToThirdSDK(role);

        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            logged.add(item.msg);
        }
        // The init line comes first because it was logged at application start. Only roleId is set
        // on the role, and it appears as the crash report's userId.
        assertEquals(List.of("init appId=bugly1001 debug=false package=com.ixvidex.jrtt version=1.0 channel=obterex uploadProcess=true",
                "userId=role42"), logged);
    }
}
