package com.cocos.analytics.upload;

import com.cocos.analytics.log.Logger;

/**
 * Stand-in for the Cocos analytics upload task (not the real one): there is no analytics server to
 * send the stored records to, so it logs their count.
 */
final class UploadTask implements Runnable {

  UploadTask(EventDispatcher dispatcher) {
  }

  @Override
  public void run() {
    Logger.debug("upload: " + Database.getRecordCount() + " records, no server to send them to");
  }
}
