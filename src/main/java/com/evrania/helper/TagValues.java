/*
 * Collects the app's fixed strings: the web API's endpoint URLs and tutorial video links, all
 * built from BASE_URL, plus the table and column names of the local database and a few shared
 * keys. The URL constants are computed once, when the class loads, so the base URL has to be set
 * before TagValues is first used. Callers put the table and column names straight into SQL text,
 * as UploadService's query does, so they must match the names in the existing database.
 * ThreadAsyncTask hands the request URL back to its listener, so callers can tell replies apart by
 * comparing that URL with these constants.
 */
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
    /**
     * Used as the request URL and then as the tag the listener receives, so callers can compare
     * the tag with this constant to pick out sync replies.
     */
    public static final String SYNC_URL = BASE_URL + "sync";
    public static final String PLANS_DETAIL = BASE_URL + "plans_detail";
    public static final String PROMOTION_LIST = BASE_URL + "promotion_list";
    public static final String SAVE_USERPAYMENTDETAILS_NEW = BASE_URL + "save_userpaymentdetails_new";
    public static final String PURCHASE_MSG_URL = BASE_URL + "purchase_msg";
    /** The user id follows it. */
    public static final String BACKUP_DB = BASE_URL + "backup_db/";
    /**
     * The two backup calls sit beside BACKUP_DB; they take no id suffix, unlike BACKUP_DB.
     */
    public static final String ADDBACKUP_REQUEST = BASE_URL + "addbackup_request";
    public static final String ADDBACKUP_PAYMENT = BASE_URL + "addbackup_payment";
    /** The version follows it. */
    public static final String FORCE_UPDATE = BASE_URL + "force_update?version=";

    /**
     * The payment page and the tutorial videos below share the same base as the API calls, so
     * moving BASE_URL moves them too.
     */
    public static final String PaymentUrl = BASE_URL + "payment";
    /**
     * Every tutorial lives under BASE_URL + "tutorials/" as an mp4 file.
     */
    public static final String SIGNING_UP_LINK = BASE_URL + "tutorials/signing_up.mp4";
    public static final String DASHBOARD_LINK = BASE_URL + "tutorials/dashboard.mp4";
    public static final String IMPORT_CONTANCT_LINK = BASE_URL + "tutorials/import_contacts.mp4";
    public static final String EMAIL_MARKETING_LINK = BASE_URL + "tutorials/email_marketing.mp4";
    public static final String TEXT_MARKETING_LINK = BASE_URL + "tutorials/text_marketing.mp4";
    public static final String HELP_AND_SETTINGS_LINK = BASE_URL + "tutorials/help_and_settings.mp4";
    public static final String LEAVE_REVIEW_LINK = BASE_URL + "tutorials/leave_review.mp4";

    /** Bundle key: whether the login or sign-up screen was opened for a free user. */
    public static final String IS_FREE = "is_free";
    /** The "trial" value the sign-up and social login requests send. */
    public static final String trail = "1";
    /** The id under which the app's guided tours run. */
    public static final String SHOWCASE_ID = "evrania_showcase";
    /** Row-map key holding "true"/"false" for a checked row; also a column of the shopping list. */
    public static final String KEY_IS_SELECTED = "is_selected";

    // Tables of the local database.
    public static final String TABLE_CLIENTS = "clients";
    /**
     * Table names are joined into SQL unquoted, so each must stay a plain identifier.
     */
    public static final String TABLE_NOTES = "notes";
    public static final String TABLE_MEDIA = "media";
    /**
     * The spelling has to stay as it is: changing it would name a table the existing database does
     * not have.
     */
    public static final String TABLE_SHOPING_LIST = "shoping_list";
    public static final String TABLE_DELETED_FILES = "deleted_files";

    // Columns: each constant is the column's own name.
    public static final String KEY_ID = "id";
    /**
     * Each constant's text is the column's name in the database, so changing the text renames
     * nothing; queries would then ask for a column that does not exist.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_USERUID = "useruid";
    /**
     * Holds the same text as a PreferenceHelper key, but the two live in separate stores and do
     * not affect each other.
     */
    public static final String KEY_KEY = "key";
    public static final String KEY_THEKEY = "thekey";
    public static final String KEY_GUID = "guid";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_FULL_NAME = "full_name";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_ADDRESS2 = "address2";
    public static final String KEY_CITY = "city";
    public static final String KEY_STATE = "state";
    public static final String KEY_ZIP = "zip";
    public static final String KEY_CELLPHONE = "cellphone";
    public static final String KEY_HOMEPHONE = "homephone";
    public static final String KEY_WORKPHONE = "workphone";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_WORKEMAIL = "workemail";
    public static final String KEY_B_DATE = "b_date";
    public static final String KEY_B_MONTH = "b_month";
    public static final String KEY_B_YEAR = "b_year";
    public static final String KEY_B_TIMESTAMP = "b_timestamp";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_LAST_UPDATED = "last_updated";
    public static final String KEY_LAST_NOTE = "last_note";
    public static final String KEY_LAST_APPOINTMENT = "last_appointment";
    public static final String KEY_SEASONAL = "seasonal";
    /**
     * UploadService treats a media row as not yet uploaded when this column is NULL or anything
     * other than the text "true", and writes "true" once the upload succeeds.
     */
    public static final String KEY_IS_SYNCH = "is_synch";
    public static final String KEY_PROFILE_IMAGE = "profile_image";
    public static final String KEY_LOCAL_PROFILE_IMAGE = "local_profile_image";
    public static final String KEY_IS_PROFILE_PHOTO_SYNC = "is_profile_photo_sync";
    public static final String KEY_USE_MY_EMAIL = "use_my_email";
    public static final String KEY_EMAIL_AGREEMENT_DATE = "email_agreement_date";
    public static final String KEY_USE_MY_PHONE = "use_my_phone";
    public static final String KEY_PHONE_AGREEMENT_DATE = "phone_agreement_date";
    /**
     * Holds the same text as TABLE_NOTES; one names a column and the other a table.
     */
    public static final String KEY_NOTES = "notes";
    public static final String KEY_NOTE_TYPE = "note_type";
    public static final String KEY_DAYS_MILLI = "days_milli";
    public static final String KEY_TYPE = "type";
    /**
     * UploadService uses this column both to find the object's key after MEDIA_BUCKET + "/" and,
     * in its WHERE clause, to mark the row synced, so two rows with the same URL would both be
     * marked.
     */
    public static final String KEY_URL = "url";
    /**
     * The path of the file on the device; UploadService skips any row whose path is null or is not
     * a file.
     */
    public static final String KEY_LOCAL_URL = "local_url";
    public static final String KEY_THUMBNAIL_URL = "thumbnail_url";
    public static final String KEY_LOCAL_THUMBNAIL_URL = "local_thumbnail_url";
    public static final String KEY_NAME = "name";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CREATED_DATE = "created_date";
    public static final String KEY_DELETE_ITEM = "delete_item";
    public static final String KEY_DATE = "date";
    /**
     * Like every other column constant, it is used only as a name, and the class holds no per-row
     * state.
     */
    public static final String KEY_OTHER = "other";
}
