package com.evrania.vo;

/**
 * The web API's answer to a database backup request or its payment (ADDBACKUP_REQUEST,
 * ADDBACKUP_PAYMENT): success "1", the request's id and a message for the user.
 */
public class BackupRequest {

    /**
     * All three start as "", so a reply missing a key reads as empty rather than null.
     */
    private String success = "";
    private String requestId = "";
    private String msg = "";

    public String getSuccess() {
        return success;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getMsg() {
        return msg;
    }
}
