/*
 * Buffers RUM events as JSON strings and posts them to the log server. enqueue() adds each event
 * and, once the buffer reaches the cache threshold, moves a copy of the buffer to sendBatches()
 * and clears it. flush() sends everything regardless of the threshold. sendBatches() splits events
 * into newline-joined request bodies of at most 99 events, each signed with one timestamp. Failed
 * requests push their events back onto the head of the buffer, up to 512 entries.
 */
package com.wellaza.sdk.core.collection.rum;

import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.collection.BiTagListener;
import com.wellaza.sdk.core.collection.rum.trace.RumTraceEvent;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.VolleyError;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

public class RumEventQueue {
    private static final String LOG_TAG = RumEventQueue.class.getSimpleName();

    /**
     * All reads and changes of the buffer happen while synchronized on this deque. The one
     * exception is the size pre-check in enqueue().
     */
    private final Deque<String> pendingEvents;
    /**
     * These settings are static, so every constructor call overwrites them for all instances.
     * getAppId() and getVersion() report the values from the most recent construction.
     */
    private static int cacheThreshold;

    private static String appId;
    private static String appTag;
    private static String appKey;
    private static String version;
    private static String logServerUrl;

    public static String getAppId() {
        return appId;
    }

    public static String getVersion() {
        return version;
    }

    public RumEventQueue(String rumAppId, String rumAppTag, String rumAppKey, String version, String logServerUrl, int cacheThresh) {
        this.appId = rumAppId;
        this.appTag = rumAppTag;
        this.appKey = rumAppKey;
        this.version = version;
        this.logServerUrl = logServerUrl;
        this.cacheThreshold = cacheThresh;
        pendingEvents = new LinkedBlockingDeque<>();
    }

    /**
     * Puts a failed event at the head so it is sent before newer events. Returns false once the
     * buffer holds 512 events, which tells the caller to stop. Because each event is added at the
     * head, a failed batch [a, b, c] comes back in the order c, b, a.
     */
    private boolean reinsertEvent(String eventJsonString) {
        boolean reinserted = false;
        synchronized (pendingEvents) {
            if (pendingEvents.size() < 512) {
                reinserted = true;
                pendingEvents.addFirst(eventJsonString);
            }
        }
        return reinserted;
    }

    /**
     * Events that arrive while 512 or more are buffered are dropped silently. With a threshold of
     * 3, the third add sends all three events and leaves the buffer empty.
     */
    private void enqueue(String eventJsonString) {
        if (pendingEvents.size() < 512) {
            synchronized (pendingEvents) {
                pendingEvents.add(eventJsonString);
                Log.i(LOG_TAG, "RUM queue size: " + pendingEvents.size());
                if (pendingEvents.size() >= cacheThreshold) {
                    // Copies and then clears the buffer under the lock. sendBatches() therefore
                    // works on its own snapshot, and new events start a fresh buffer.
                    Deque<String> tempPendingEvents = new LinkedBlockingDeque<>(pendingEvents);
                    pendingEvents.clear();
                    sendBatches(tempPendingEvents);
                }
            }
        }
    }

    /**
     * With an empty buffer, sendBatches() finds no events and sends no request.
     */
    public void flush() {
        synchronized (pendingEvents) {
            Deque<String> tempPendingEvents = new LinkedBlockingDeque<>(pendingEvents);
            pendingEvents.clear();
            sendBatches(tempPendingEvents);
        }
    }

    public void enqueueEvent(RumTraceEvent event) {
        enqueue(event.toJsonString());
    }

    // Events are posted in batches of at most 99; failed batches are put back at the head of the queue.
    public void sendBatches(Deque<String> eventQueue) {
        // One timestamp and signature are shared by every request built in this call. The same
        // values appear in the query string of each batch.
        String timestamp = System.currentTimeMillis() + "";
        String signature = CipherUtil.makeSignature(appTag, timestamp, appKey);
        ArrayList<String> batches = new ArrayList<>();
        int count = 0;
        Iterator<String> iterator = eventQueue.iterator();
        while (iterator.hasNext()) {
            batches.add(iterator.next());
            count++;

            // Example: 250 events give two full requests of 99, here, and a final request of 52
            // after the loop.
            if (count == 99) {
                // The batch is copied because the working list is cleared next, while the error
                // callback still needs this exact set of events to reinsert.
                ArrayList<String> sentBatch = new ArrayList<>(batches);
                batches.clear();
                // num tells the server how many newline-separated events are in the body.
                String url = logServerUrl + "?tag=" + appTag + "&timestamp=" + timestamp + "&num=" + count + "&signature=" + signature;
                Map<String, String> headers = new HashMap<>();
                String result = TextUtils.join("\n", sentBatch);
                DDStringRequest request = new DDStringRequest(url, result, headers,
                        new BiTagListener<String>() {
                            @Override
                            public void onTagResponse(String response, Object o) {
                                Log.i(LOG_TAG, "RUM events flushed, request: " + url);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Reinserts until the buffer is full. Events that no longer fit
                                // are lost.
                                for (String batch : sentBatch) {
                                    if (!reinsertEvent(batch)) {
                                        break;
                                    }
                                }
                            }
                        });
                NetWorkVolley.getINSTANCE().addRquest(request);
                count = 0;
            }
        }
        // Sends the remainder that did not fill a 99-event batch. The working list is not cleared
        // after this point, so the error callback can reuse it directly.
        if (count != 0) {
            String url = logServerUrl + "?tag=" + appTag + "&timestamp=" + timestamp + "&num=" + count + "&signature=" + signature;
            Map<String, String> headers = new HashMap<>();
            String result = TextUtils.join("\n", batches);
            DDStringRequest request = new DDStringRequest(url, result, headers,
                    new BiTagListener<String>() {
                        @Override
                        public void onTagResponse(String response, Object o) {
                            Log.i(LOG_TAG, "RUM events flushed, request: " + url);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            for (String batch : batches) {
                                if (!reinsertEvent(batch)) {
                                    break;
                                }
                            }
                        }
                    });
            NetWorkVolley.getINSTANCE().addRquest(request);
        }
    }
}
