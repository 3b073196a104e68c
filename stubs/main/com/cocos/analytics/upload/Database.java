package com.cocos.analytics.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos analytics event store (not the real one): records kept in memory while open.
 */
final class Database {

  private static List<Object[]> records;

  static synchronized boolean isOpen() {
    return records != null;
  }

  static synchronized void open() {
    if (records == null) {
      records = new ArrayList<Object[]>();
    }
  }

  static synchronized long getRecordCount() {
    return records == null ? 0 : records.size();
  }

  static synchronized void insert(String eventName, byte[] body) {
    if (records != null) {
      records.add(new Object[] {eventName, body});
    }
  }
}
