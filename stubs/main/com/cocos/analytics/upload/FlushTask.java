package com.cocos.analytics.upload;

/**
 * Stand-in for the Cocos analytics FlushTask (not the real one): writes the dispatcher's buffered
 * events to the store.
 */
final class FlushTask implements Runnable {

  private final EventDispatcher dispatcher;

  FlushTask(EventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public void run() {
    dispatcher.flushPendingEvents();
  }
}
