package com.evrania.helper;

/**
 * The app's constants: the web API's URLs and links, the table and column names of the local
 * database, and the keys that screens share.
 */
public class TagValues {

    /** The web API's base URL, a setting (system property "evrania.api.base"). */
    public static final String BASE_URL = System.getProperty("evrania.api.base", "http://127.0.0.1:8765/");

    public static final String LOGIN_URL = BASE_URL + "login";
    public static final String SIGNUP_URL = BASE_URL + "signup";
    public static final String FORGOT_PASS_URL = BASE_URL + "forgot_password";
    public static final String GET_USERINFO = BASE_URL + "get_userinfo";
    public static final String UPDATE_USER = BASE_URL + "update_user";
    public static final String GET_PETER_DETAILS = BASE_URL + "get_peter_details";
    public static final String SEND_CONTACTUS_DB = BASE_URL + "send_contactus_db";
    public static final String GET_BUSINESS_DETAILS = BASE_URL + "get_business_details";
    public static final String SAVE_BUSINESS_DETAILS = BASE_URL + "save_business_details";
    public static final String SEND_REVIEW_EMAIL = BASE_URL + "send_review_email";
    public static final String SEND_MSG_URL = BASE_URL + "send_msg";
    public static final String SYNC_URL = BASE_URL + "sync";
    public static final String PLANS_DETAIL = BASE_URL + "plans_detail";
    public static final String PROMOTION_LIST = BASE_URL + "promotion_list";
    public static final String SAVE_USERPAYMENTDETAILS_NEW = BASE_URL + "save_userpaymentdetails_new";
    public static final String PURCHASE_MSG_URL = BASE_URL + "purchase_msg";
    /** The user id follows it. */
    public static final String BACKUP_DB = BASE_URL + "backup_db/";
    public static final String ADDBACKUP_REQUEST = BASE_URL + "addbackup_request";
    public static final String ADDBACKUP_PAYMENT = BASE_URL + "addbackup_payment";
    /** The version follows it. */
    public static final String FORCE_UPDATE = BASE_URL + "force_update?version=";

    public static final String PaymentUrl = BASE_URL + "payment";
    public static final String SIGNING_UP_LINK = BASE_URL + "tutorials/signing_up.mp4";
    public static final String DASHBOARD_LINK = BASE_URL + "tutorials/dashboard.mp4";
    public static final String IMPORT_CONTANCT_LINK = BASE_URL + "tutorials/import_contacts.mp4";
    public static final String EMAIL_MARKETING_LINK = BASE_URL + "tutorials/email_marketing.mp4";
    public static final String TEXT_MARKETING_LINK = BASE_URL + "tutorials/text_marketing.mp4";
    public static final String HELP_AND_SETTINGS_LINK = BASE_URL + "tutorials/help_and_settings.mp4";
    public static final String LEAVE_REVIEW_LINK = BASE_URL + "tutorials/leave_review.mp4";
}
