/*
 * A process-wide map of string settings, filled by update and read through getters that each
 * supply a default when a key is absent. Updates merge: a later map overwrites the keys it
 * contains and leaves the others.
 */
package com.obterex.sdk.utils;

import com.obterex.sdk.ObterexSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime constants handed to ObterexSdk.install, under the keys below. An absent config backup
 * falls back to the config endpoint; other absent endpoints are empty.
 */
public class RuntimeConstantsUtils {

  public static final String KEY_ENVIRONMENT = "environment";
  public static final String KEY_CONFIG_VERSION = "config_version";
  public static final String KEY_CONFIG_ENDPOINT = "config_endpoint";
  public static final String KEY_CONFIG_ENDPOINT_BACKUP = "config_endpoint_backup";
  public static final String KEY_PASSPORT_SERVER_ENDPOINT = "passport_server_endpoint";
  public static final String KEY_PASSPORT_CLIENT_ENDPOINT = "passport_client_endpoint";

  /**
   * A key that an update maps to null counts as absent in get, so that key's default applies.
   */
  private static final Map<String, String> constants = new HashMap<>();

  /**
   * Merges the given constants into the current ones; null changes nothing.
   */
  public static void update(Map<String, String> runtimeConstants) {
    if (runtimeConstants != null) {
      constants.putAll(runtimeConstants);
    }
  }

  public static String getEnvironment() {
    return get(KEY_ENVIRONMENT, ObterexSdk.EnviromentType.PRODUCTION);
  }

  public static String getConfigVersion() {
    return get(KEY_CONFIG_VERSION, "1.0");
  }

  public static String getConfigEndpoint(boolean backup) {
    String endpoint = get(KEY_CONFIG_ENDPOINT, "");
    // The backup falls back to the main endpoint, which itself falls back to "". For example, with
    // only config_endpoint set to a URL, both true and false return that URL.
    return backup ? get(KEY_CONFIG_ENDPOINT_BACKUP, endpoint) : endpoint;
  }

  public static String getPassportServerEndpoint() {
    return get(KEY_PASSPORT_SERVER_ENDPOINT, "");
  }

  public static String getPassportClientEndpoint() {
    return get(KEY_PASSPORT_CLIENT_ENDPOINT, "");
  }

  public static void setPassportClientEndpoint(String endpoint) {
    // Changes only this key; setting null makes the getter return "" again.
    constants.put(KEY_PASSPORT_CLIENT_ENDPOINT, endpoint);
  }

  private static String get(String key, String dftValue) {
    String value = constants.get(key);
    return value == null ? dftValue : value;
  }
}
