package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's GraphResponse: whether a Graph request failed.
 */
public class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    /** The error, or null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }
}
