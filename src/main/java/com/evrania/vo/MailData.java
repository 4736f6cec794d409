package com.evrania.vo;

/**
 * A mail send's answer as FragmentDailogMailSend declares it; the send itself is read as
 * {@link MsgDataNew}, so this class carries no fields.
 */
public class MailData {
}
