package com.wellaza.sdk.ddvolley;

/**
 * Indicates that there could not be any connection established to the remote
 * server.
 */

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    /**
     * Passes the underlying failure on to NetworkError as the cause.
     */
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
