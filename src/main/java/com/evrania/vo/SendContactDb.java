package com.evrania.vo;

/**
 * The web API's answer to a "contact us" request (SEND_CONTACTUS_DB). Callers only check that an
 * answer came; the reply's keys (success, msg) are not read.
 */
public class SendContactDb {
}
