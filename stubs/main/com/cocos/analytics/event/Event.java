package com.cocos.analytics.event;

/**
 * Stand-in for the Cocos analytics event base (not the real one): an event gives its JSON form.
 */
public abstract class Event {

  public abstract Object toJson();
}
