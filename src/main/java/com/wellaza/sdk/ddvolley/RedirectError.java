package com.wellaza.sdk.ddvolley;

/**
 * Indicates that one or more redirects have occurred while trying to fulfill
 * a request.
 */

public class RedirectError extends VolleyError {
    public RedirectError() {
        super();
    }

    /**
     * Keeps the raw NetworkResponse of the redirect on the error.
     */
    public RedirectError(NetworkResponse response) {
        super(response);
    }

    public RedirectError(Throwable cause) {
        super(cause);
    }
}
