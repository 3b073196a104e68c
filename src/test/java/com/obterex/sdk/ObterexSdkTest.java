/*
 * Robolectric tests of ObterexSdk installation, module handling and SDK calls, against a local
 * HTTP server on StubServer.PORT. Each test begins with Game.newProcess, a fresh activity and an
 * empty ObterexProbe event log. The install helper calls ObterexSdk.install with the given config
 * endpoints and records the outcome in installed and errorCode. Tests either let the server
 * answer, or point both endpoints at CLOSED and seed a cached config in shared preferences.
 * Assertions then check enabled modules, probe events, local storage and crash report files.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.obterex.sdk.probe.ObterexProbe;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.wellaza.sdk.core.util.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ObterexSdkTest {

  private static final String BASE = "http://127.0.0.1:" + StubServer.PORT;
  /**
   * Stands for an endpoint that is down: bothConfigEndpointsDownFailsTheInstall expects install to
   * fail with both endpoints set to it.
   */
  private static final String CLOSED = "http://127.0.0.1:1/config";

  private Activity activity;
  /**
   * Stays null until a listener callback runs; the tests wait for it to become non-null.
   */
  private Boolean installed;
  /**
   * Meaningful only when installed is false.
   */
  private int errorCode;

  @Before
  public void setUp() throws Exception {
    // the SDK keeps its state in statics: each test starts as a new process
    Game.newProcess();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    ObterexProbe.events.clear();
  }

  @After
  public void tearDown() {
    // Clears the default handler that install leaves behind, so later tests in the same JVM do not
    // run it.
    Thread.setDefaultUncaughtExceptionHandler(null);
  }

  private void install(String configEndpoint, String backupEndpoint) {
    Map<String, String> constants = new HashMap<>();
    constants.put("environment", "production");
    constants.put("config_version", "4.0");
    constants.put("config_endpoint", configEndpoint);
    constants.put("config_endpoint_backup", backupEndpoint);
    // A cached config can make either callback fire before install returns, as
    // cachedConfigAnswersFirstThenTheServerRefreshesIt shows.
    ObterexSdk.install(activity, "1001", "s1001", constants, new ObterexSdk.OnInstallSdkListener() {
      @Override
      public void onSuccess() {
        installed = true;
      }

      @Override
      public void onError(ObterexError error) {
        installed = false;
        errorCode = error.getIntValue();
      }
    });
  }

  /** Caches a config set as the last server answer for this game, environment and version. */
  private void cache(JSONObject config) {
    // The id is built from the same game id, environment and config version that install passes,
    // plus the app's version name, so the cached set belongs to this install.
    String metaId = DeviceUtils.md5("1001-production-4.0-" + DeviceUtils.getGameVersionName(activity));
    // commit writes synchronously, so the set is stored before install reads it.
    activity.getSharedPreferences("dd_sp", Context.MODE_PRIVATE).edit()
        .putString("config_set", config.toString()).putString("config_meta_id", metaId).commit();
  }

  /** Installs from a cached config that lists the given test modules, each with its own section. */
  private void installModules(String... names) throws Exception {
    // For example, installModules("probe") caches
    // {"modules":["probe"],"probe":{"key":"probe-config"}}.
    JSONObject config = new JSONObject().put("modules", new JSONArray(Arrays.asList(names)));
    for (String name : names) {
      config.put(name, new JSONObject().put("key", name + "-config"));
    }
    cache(config);
    // With both endpoints closed, only the cache can satisfy install. The assertion that follows
    // has no wait, so the callback must have fired within install.
    install(CLOSED, CLOSED);
    assertEquals(Boolean.TRUE, installed);
  }

  @Test
  public void installsFromTheConfigServer() throws Exception {
    install(BASE + "/config", BASE + "/config-backup");
    // Server answers are delivered on the main looper, which Game.await runs until installed is
    // set.
    Game.await(() -> installed != null);

    assertEquals(Boolean.TRUE, installed);
    assertTrue(ObterexSdk.isModuleEnabled("rum"));
    // decrypted and cached for the next start
    JSONObject cached = new JSONObject(LocalStorageUtils.retrieve("config_set", null));
    assertEquals("rum1001", cached.getJSONObject("rum").getString("rum_app_tag"));
  }

  @Test
  public void cachedConfigAnswersFirstThenTheServerRefreshesIt() throws Exception {
    cache(new JSONObject().put("modules", new JSONArray().put("probe"))
        .put("probe", new JSONObject().put("key", "cached")));
    // onResume is called before install, so it is queued and runs only after the probe
    // initializes; hence the event order asserted below.
    ObterexSdk.onResume(activity);

    install(BASE + "/config", BASE + "/config-backup");

    // answered within install, and the job queued before it has run
    assertEquals(Boolean.TRUE, installed);
    assertEquals(Arrays.asList("probe initialize cached", "probe onResume"), ObterexProbe.events);
    // Waits for the server's set, which has an "account" section that the cached one lacks.
    Game.await(() -> ConfigUtils.getConfigSet().has("account"));
    assertTrue(new JSONObject(LocalStorageUtils.retrieve("config_set", null)).has("account"));
    // kept for the next start: install has had its one answer and enables nothing more
    assertFalse(ObterexSdk.isModuleEnabled("rum"));
  }

  @Test
  public void backupEndpointServesWhenTheConfigEndpointIsDown() throws Exception {
    install(CLOSED, BASE + "/config-backup");
    Game.await(() -> installed != null);

    assertEquals(Boolean.TRUE, installed);
  }

  @Test
  public void bothConfigEndpointsDownFailsTheInstall() throws Exception {
    install(CLOSED, CLOSED);
    Game.await(() -> installed != null);

    assertEquals(Boolean.FALSE, installed);
    // 101 is the error this case produces: no cache and both endpoints down.
    assertEquals(101, errorCode);
    assertFalse(ObterexSdk.isSdkInstalled());
  }

  @Test
  public void listedModuleWithoutItsClassIsSkipped() throws Exception {
    // "nosuch" has no module class. Listing it first shows that it does not stop the modules after
    // it.
    installModules("nosuch", "probe");

    assertTrue(ObterexSdk.isModuleEnabled("probe"));
    assertFalse(ObterexSdk.isModuleEnabled("nosuch"));
  }

  @Test
  public void listedModuleWithoutItsSectionFailsTheInstall() throws Exception {
    // "lost" is listed but has no section, while "probe" has an empty one.
    cache(new JSONObject().put("modules", new JSONArray().put("probe").put("lost"))
        .put("probe", new JSONObject()));
    install(CLOSED, CLOSED);

    assertEquals(Boolean.FALSE, installed);
    // A different code from the 101 above, so a missing section is told apart from a failed fetch.
    assertEquals(100, errorCode);
  }

  @Test
  public void loginRequiredModuleStartsAtLogin() throws Exception {
    // "later" is enabled only at login, so nothing has been logged yet.
    installModules("later");
    assertFalse(ObterexSdk.isModuleEnabled("later"));
    assertTrue(ObterexProbe.events.isEmpty());

    ObterexSdk.logUserLogin("u2");

    assertTrue(ObterexSdk.isModuleEnabled("later"));
    assertEquals(Arrays.asList("later initialize later-config", "later onUserLogin u2"), ObterexProbe.events);
  }

  @Test
  public void callApiReachesEnabledModules() throws Exception {
    installModules("probe", "later");

    // "Probe.echo" reaches the probe module despite the case. A three-part name gives null, and so
    // does "later", which is not yet enabled.
    assertEquals("probe:hi", ObterexSdk.callApi("Probe.echo", new Class[]{String.class}, "hi"));
    assertNull(ObterexSdk.callApi("probe.echo.more", new Class[]{String.class}, "hi"));
    assertNull(ObterexSdk.callApi("later.echo", new Class[]{String.class}, "hi"));

    Bundle params = new Bundle();
    params.putString("name", "ann");
    final Object[] result = new Object[2];
    ObterexCallback callback = new ObterexCallback() {
      @Override
      public void onSuccess(JSONObject data) {
        result[0] = data.optString("hello");
      }

      @Override
      public void onError(ObterexError error) {
        result[1] = error.getIntValue();
      }
    };
    // Both callbacks run before the asserts with no wait. An unknown method name gives error 105.
    ObterexSdk.callApi("probe.greet", params, callback);
    ObterexSdk.callApi("probe.nosuch", params, callback);
    assertEquals("ann", result[0]);
    assertEquals(105, result[1]);
  }

  @Test
  public void userEventsReachTheModules() throws Exception {
    installModules("probe");
    ObterexProbe.events.clear();
    Map<String, String> info = new HashMap<>();
    info.put("serverId", "s9");

    ObterexSdk.logNewUser("u1");
    ObterexSdk.logUserInfoUpdate(info);
    ObterexSdk.logUserLogin("u1");
    // The session id set at login contains the user id; logout below clears it.
    assertTrue(ContextUtils.getSessionId().startsWith("a0010010000000000u1"));
    ObterexSdk.logUserLogout();

    assertEquals(Arrays.asList("probe onNewUser u1", "probe onUserInfoUpdate s9", "probe onUserLogin u1",
        "probe onUserLogout"), ObterexProbe.events);
    // logUserInfoUpdate stores the serverId under KEY_RECENTLY_SERVERID.
    assertEquals("s9", LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_SERVERID, null));
    assertNull(ContextUtils.getSessionId());
  }

  @Test
  public void crashIsWrittenToAReportFile() throws Exception {
    // This install fails (no cache, both endpoints down), yet the test relies on it having set the
    // default uncaught exception handler.
    install(CLOSED, CLOSED);
    // Makes external storage read as mounted while the crash is handled.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Kept so it can be put back in the finally block.
    SecurityManager none = System.getSecurityManager();
    // the handler ends the process after writing: keep this one alive
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission permission) {
      }

      @Override
      public void checkExit(int status) {
        // System.exit calls checkExit first, so throwing here stops the exit and surfaces in the
        // test as a SecurityException.
        throw new SecurityException("exit " + status);
      }
    });
    try {
      Thread.getDefaultUncaughtExceptionHandler()
          .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
      // Reached only if the handler returns without trying to exit.
      fail("the process should end");
    } catch (SecurityException expected) {
    } finally {
      System.setSecurityManager(none);
    }

    File[] reports = new File(activity.getFilesDir(), "crash").listFiles();
    assertEquals(1, reports.length);
    // Exactly one report, named with the prefix crash_reoprt_, then digits, then .log.
    assertTrue(reports[0].getName().matches("crash_reoprt_\\d+\\.log"));
    JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8));
    assertTrue(report.getString("stack_info").contains("boom"));
    assertEquals("1.0.0", report.getString("sdk_Info"));
    // BI's offline replay reads only its own files there
    assertTrue(FileUtil.getListFiles(activity.getFilesDir()).isEmpty());
  }

  @Test
  public void miscCalls() throws Exception {
    Bundle metaData = new Bundle();
    metaData.putString("obterex_channel", "sub7");
    // Sets the app's obterex_channel meta-data, which getSubChannelId returns after install.
    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
        .applicationInfo.metaData = metaData;
    install(CLOSED, CLOSED);

    assertEquals("1.0.0", ObterexSdk.getVersionInfo(activity));
    assertEquals("sub7", ObterexSdk.getSubChannelId());

    // the whole first run is the first launch, the next run is not
    LocalStorageUtils.saveFirstLaunchIfNeed();
    assertTrue(ObterexSdk.isFirstLaunch());
    // newProcess resets the static first-launch flag but leaves shared preferences intact, so the
    // stored record marks this run as not the first.
    Game.newProcess();
    LocalStorageUtils.saveFirstLaunchIfNeed();
    assertFalse(ObterexSdk.isFirstLaunch());

    assertEquals("zh_CN", ObterexSdk.getLanguageCode(ObterexSdk.ObterexLanguage.SimplifiedChinese));
    ObterexSdk.setGameLanguage(ObterexSdk.ObterexLanguage.TraditionalChinese);
    // setGameLanguage changes the locale in the activity's configuration.
    assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().locale);
  }
}
