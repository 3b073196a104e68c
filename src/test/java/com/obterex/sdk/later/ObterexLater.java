package com.obterex.sdk.later;

import com.obterex.sdk.probe.ObterexProbe;

/**
 * A module for the tests, found under the name "later": it needs a logged-in user.
 */
public class ObterexLater extends ObterexProbe {

  private static final ObterexLater instance = new ObterexLater();

  public static ObterexLater getInstance() {
    return instance;
  }

  @Override
  public boolean isUserLoginRequired() {
    return true;
  }
}
