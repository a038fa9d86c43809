package com.dalvoto.api.http.retrofit.errorhandling;

/**
 * An error the backend reported in its answer; the message is the server's text.
 */
public class ApiException extends Exception {

    /**
     * The message is only the server's text, with no HTTP status or URL.
     */
    public ApiException(String message) {
        super(message);
    }
}
