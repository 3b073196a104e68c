package com.wellaza.sdk.ddvolley;

/**
 * Indicates that the server's response could not be parsed.
 */
public class ParseError extends VolleyError {
	public ParseError(Throwable cause) {
		super(cause);
	}
}
