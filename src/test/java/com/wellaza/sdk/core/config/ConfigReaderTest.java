/*
 * Reads the SDK's settings file "ddSetting.config" from the Robolectric application's assets.
 * Before reading, it hands DDSdk the application and sets the basic game id, key and version. It
 * then checks values from the bi, rum and nested share sections of the common config, and the pay
 * config's appid.
 */
package com.wellaza.sdk.core.config;

import static org.junit.Assert.assertEquals;

import com.wellaza.sdk.core.openApi.DDSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigReaderTest {

    @Test
    public void readsTheSettingsFileFromAssets() throws Exception {
        DDSdk.contextInited(RuntimeEnvironment.getApplication());
        ConfigReader reader = new ConfigReader();
        reader.setBasic(1001, "k1001", "1.0");
        reader.readConfigFileName("ddSetting.config");

        JSONObject common = reader.getInitCommon();
        // The BI log server is expected to be the local StubServer's address: port 18620, path
        // /bi/log.
        assertEquals("http://127.0.0.1:18620/bi/log", common.getJSONObject("bi").getString("log_server_url"));
        assertEquals("rum1001", common.getJSONObject("rum").getString("rum_app_tag"));
        assertEquals("wx1001", common.getJSONObject("share").getJSONObject("wechart").getString("appid"));
        assertEquals("1001", reader.getPayConfig().get("appid").getStringValue());
    }
}
