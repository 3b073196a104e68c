package com.cocos.analytics;

import android.content.Context;

/**
 * Stand-in for the Cocos analytics agent (not the real one): nothing in this tree starts the agent,
 * so it is never initialised and holds no context.
 */
public class CAAgent {

  private static final CAAgent INSTANCE = new CAAgent();

  public static boolean isInited() {
    return false;
  }

  public static CAAgent sharedInstance() {
    return INSTANCE;
  }

  public Context getContext() {
    return null;
  }
}
