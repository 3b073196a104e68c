/*
 * Collects analytics events as JSON in memory, writes them into the local database and drives
 * uploads and heartbeats from one scheduler thread. enqueue appends an event under the shared LOCK
 * and queues a FlushTask, and flushPendingEvents moves every buffered entry into the database as a
 * "userEvent" record before resetting the buffer. Every 30 seconds the scheduler runs
 * UploadCheckTask, and every 60 seconds it runs HeartbeatTask. checkAndUploadLog opens the
 * database if needed, flushes, and starts an UploadTask on a separate executor only when no
 * earlier upload is unfinished.
 */
package com.cocos.analytics.upload;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.Event;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Buffers events, stores them in the database and schedules periodic upload and heartbeat tasks.
 */
public final class EventDispatcher {

  /**
   * Static, so every dispatcher shares it; it makes an enqueue's put and a flush's read-and-reset
   * run one at a time.
   */
  private static final Object LOCK = new Object();
  private ScheduledExecutorService scheduler = null;
  ExecutorService uploadExecutor = null;
  /**
   * Null until the first upload; checked with isDone so checkAndUploadLog never queues a second
   * upload while one is pending or running.
   */
  Future pendingUpload = null;
  private JSONArray pendingEvents = new JSONArray();

  /**
   * Off by default, so the periodic heartbeat run adds nothing until enableHeartbeat is called.
   */
  boolean heartbeatEnabled = false;

  public EventDispatcher() {
    scheduler = Executors.newSingleThreadScheduledExecutor();

    // Fixed delay counts from the end of each run, so a slow check delays the next one instead of
    // overlapping it.
    scheduler.scheduleWithFixedDelay(
      new UploadCheckTask(this), 30L, 30L, TimeUnit.SECONDS);

    scheduler.scheduleWithFixedDelay(
            new HeartbeatTask(this), 60L,
            60L, TimeUnit.SECONDS);

    // Uploads get their own thread so a long upload does not hold up the scheduler's checks,
    // flushes and heartbeats.
    uploadExecutor = Executors.newSingleThreadExecutor();
  }

  static void checkAndUploadLog(EventDispatcher dispatcher) {
    Logger.debug("checkAndUploadLog");
    if (CAAgent.isInited()) {
      if (!Database.isOpen()) {
        Database.open();
      }
      // Re-checked because open can fail; the buffered events then stay in memory for the next
      // run.
      if (!Database.isOpen()) {
        Logger.error("checkAndUploadLog, database is not open!");
        return;
      }
      // Flushing first lets events enqueued since the last check count toward getRecordCount.
      dispatcher.flushPendingEvents();
      // start a new upload only when records exist and no upload is running
      if (Database.getRecordCount() != 0
          && (dispatcher.pendingUpload == null || dispatcher.pendingUpload.isDone())) {
        dispatcher.pendingUpload = dispatcher.uploadExecutor.submit(new UploadTask(dispatcher));
      }
    }
  }

  /**
   * A closed database makes the record be logged and dropped, while the caller still resets its
   * buffer.
   */
  private synchronized void insertRecord(final String eventName,
                                         final String recordInfo) {
    if (!Database.isOpen()) {
      Logger.error("addRecordToDataBase, database init failed!");
      return;
    }

    Database.insert(eventName, toUtf8Bytes(recordInfo));
  }

  /**
   * Null input yields null; UTF-8 is a charset every Java platform must support, so the catch
   * branch is not expected to run.
   */
  private static byte[] toUtf8Bytes(String recordInfo) {
    if (null != recordInfo) {
      try {
        return recordInfo.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  static void sendHeartbeat(EventDispatcher dispatcher) {
    if (dispatcher.heartbeatEnabled) {
      Logger.debug("send heartbeat event");
      Context context = CAAgent.sharedInstance().getContext();
      // A null context skips the heartbeat for this tick; the next tick tries again.
      if (context != null) {
        dispatcher.enqueue(new HeartbeatEvent(context));
      }
    }
  }

  final void flushPendingEvents() {
    if (null != pendingEvents) {
      synchronized (LOCK) {
        // With two buffered events, two rows are inserted in order; an entry whose get throws is
        // logged and skipped, not kept for retry.
        for (int i = 0; i < pendingEvents.length(); i++) {
          try {
            insertRecord("userEvent", pendingEvents.get(i).toString());
          } catch (JSONException e) {
            Logger.printException(e);
          }
        }
        pendingEvents = new JSONArray();
      }
    }
  }

  public final void destroy() {
      Logger.debug("destroy...");
      // Persists events still in memory before the executors stop accepting work.
      flushPendingEvents();
      scheduler.shutdown();
      uploadExecutor.shutdown();
  }

  public final void enqueue(final Event event) {
    if (null != pendingEvents) {
      synchronized (LOCK) {
        pendingEvents.put(event.toJson());
        // One FlushTask per event moves the database write off the caller's thread onto the
        // scheduler.
        scheduler.execute(new FlushTask(this));
      }
    }
  }

  public final void disableHeartbeat() {
    heartbeatEnabled = false;
  }

  public final void enableHeartbeat() {
    heartbeatEnabled = true;
  }
}
