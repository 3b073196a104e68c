package com.wellaza.sdk.core.collection.rum.trace;

import com.wellaza.sdk.core.collection.rum.DDRumManager;

import java.util.HashMap;

/**
 * A RUM event to be traced: trace() makes the event and hands it to DDRumManager, which samples and queues it.
 */
public class RumEventTrace {
    private final String name;
    private final HashMap<String, Object> properties;

    public RumEventTrace(String name) {
        this(name, null);
    }

    public RumEventTrace(String name, HashMap<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public void trace() {
        DDRumManager.getInstance().traceEvent(new RumTraceEvent(name, properties));
    }
}
