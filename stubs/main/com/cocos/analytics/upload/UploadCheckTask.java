package com.cocos.analytics.upload;

/**
 * Stand-in for the Cocos analytics UploadCheckTask (not the real one): runs the dispatcher's upload check.
 */
final class UploadCheckTask implements Runnable {

  private final EventDispatcher dispatcher;

  UploadCheckTask(EventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public void run() {
    EventDispatcher.checkAndUploadLog(dispatcher);
  }
}
