package com.obterex.sdk.utils;

import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.ddvolley.Request;

/**
 * Sends requests through the core's shared request queue.
 */
public class NetworkUtils {

  @SuppressWarnings("unchecked")
  public static void add(Request<?> request) {
    NetWorkVolley.getINSTANCE().addRquest(request);
  }
}
