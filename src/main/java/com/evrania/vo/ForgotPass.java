package com.evrania.vo;

/**
 * The web API's answer to a forgotten password (FORGOT_PASS_URL): success "1" with a message, or
 * an error whose message the screen shows.
 */
public class ForgotPass {

    private String success = "";
    private String message = "";
    /**
     * Unlike the strings, error has no default: it stays null when the reply has no error part.
     */
    private ErrorData error;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ErrorData getError() {
        return error;
    }
}
