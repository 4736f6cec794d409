package com.evrania.vo;

/**
 * The error part of the web API's answers: the message shown to the user.
 */
public class ErrorData {

    /**
     * Starts as "": a reply without the key leaves it empty.
     */
    private String message = "";

    public String getMessage() {
        return message;
    }
}
