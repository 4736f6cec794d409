package com.evrania.vo;

/**
 * The web API's answer to login, sign-up (LOGIN_URL, SIGNUP_URL: action "success" or "cont", the
 * account's key, user_data) and to a plan payment (SAVE_USERPAYMENTDETAILS_NEW: status
 * "success", message), with the SMS counts and an error on failure. In a "cont" answer the
 * top-level guid carries the account's key.
 */
public class Login {

    /**
     * Every String here starts as "", so a reply missing a key reads as empty. user_data and error
     * have no default and stay null when absent.
     */
    private String action = "";
    private String msg = "";
    private String key = "";
    private String guid = "";
    private String status = "";
    private String message = "";
    /**
     * The four SMS counts are text like the rest. A reader that needs numbers must parse them and
     * handle "".
     */
    private String totalSMSMonth = "";
    private String total_send_sms_month = "";
    private String total_purchased_sms = "";
    private String total_purchased_sms_send = "";
    /**
     * null when the answer carries no user_data, as a payment answer may; test before reading it.
     */
    private UserData user_data;
    private ErrorData error;

    /**
     * Compare with the literal values ("success", "cont"). A reply without the key gives "", which
     * matches neither.
     */
    public String getAction() {
        return action;
    }

    public String getMsg() {
        return msg;
    }

    public String getKey() {
        return key;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Payment answers report their outcome here, not in action.
     */
    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTotalSMSMonth() {
        return totalSMSMonth;
    }

    public String getTotal_send_sms_month() {
        return total_send_sms_month;
    }

    public String getTotal_purchased_sms() {
        return total_purchased_sms;
    }

    public String getTotal_purchased_sms_send() {
        return total_purchased_sms_send;
    }

    public UserData getUser_data() {
        return user_data;
    }

    public ErrorData getError() {
        return error;
    }

    /**
     * The account in a login or sign-up answer. Fields the answer leaves out stay null (callers
     * test for null before storing them); first_name and card_last4 belong to a stored card.
     */
    public static class UserData {
        private String SignUpGuid;
        private String SignUpUid;
        private String SignUpFirstname;
        private String SignUpLastname;
        private String SignUpEmail;
        private String first_name;
        private String card_last4;
        private String profile_image_url;
        private String current_package_id;
        private String lastsync;

        public String getSignUpGuid() {
            return SignUpGuid;
        }

        public String getSignUpUid() {
            return SignUpUid;
        }

        public String getSignUpFirstname() {
            return SignUpFirstname;
        }

        public String getSignUpLastname() {
            return SignUpLastname;
        }

        public String getSignUpEmail() {
            return SignUpEmail;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getCard_last4() {
            return card_last4;
        }

        public String getprofile_image_url() {
            return profile_image_url;
        }

        public String getCurrent_package_id() {
            return current_package_id;
        }

        public String getLastsync() {
            return lastsync;
        }
    }
}
