/*
 * Queue of runnable jobs that can be shared safely between threads.
 */
package com.obterex.sdk.internal;

import java.util.concurrent.ConcurrentLinkedQueue;

public class JobQueue extends ConcurrentLinkedQueue<JobQueue.Job> {
  public interface Job {
    public void run();
  }
}
