package com.cocos.analytics.upload;

/**
 * Stand-in for the Cocos analytics HeartbeatTask (not the real one): sends one heartbeat through the dispatcher.
 */
final class HeartbeatTask implements Runnable {

  private final EventDispatcher dispatcher;

  HeartbeatTask(EventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public void run() {
    EventDispatcher.sendHeartbeat(dispatcher);
  }
}
