/*
 * Stores and reads the signed-in user's session, account details, plan, sync times, settings and
 * tour flags, each under its own fixed key in one private SharedPreferences file. Every string
 * getter goes through get and every string or boolean setter through put; the int accessors call
 * prefs directly. Boolean defaults differ by key: login and sign-up start false, while profile
 * sync and every tour start true. The only state held is the prefs handle, so all instances opened
 * on the same context read and write the same values.
 */
package com.evrania.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's settings and session, kept in one SharedPreferences file. String getters
 * give "" when nothing is stored; each tour flag stays true until its tour has been shown.
 */
public class PreferenceHelper {

    /**
     * Every instance opens this file, so renaming it makes the app read a new, empty file and lose
     * all stored values.
     */
    private static final String PREFS_NAME = "evrania_prefs";

    /**
     * Within one process, getSharedPreferences returns the same object for a name, so a value
     * written with apply through one instance is seen at once by reads through any other.
     */
    private final SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Passing "" as the default means a missing key comes back as "", so callers can test
     * isEmpty() without a null check; a key holding a non-string value makes getString throw
     * ClassCastException.
     */
    private String get(String name) {
        String value = prefs.getString(name, "");
        return value == null ? "" : value;
    }

    /**
     * Each call opens its own editor and applies it, so writing several fields is several separate
     * writes. apply returns at once and saves in the background; a null value removes the key,
     * which get then reads back as "".
     */
    private void put(String name, String value) {
        prefs.edit().putString(name, value).apply();
    }

    /**
     * A key must keep one type: storing a boolean where a string was stored would make get throw
     * for that key.
     */
    private void put(String name, boolean value) {
        prefs.edit().putBoolean(name, value).apply();
    }

    // Session and account

    public String getKey() {
        return get("key");
    }

    public void setKey(String key) {
        put("key", key);
    }

    public void setGuid(String guid) {
        put("guid", guid);
    }

    public String getemail() {
        return get("email");
    }

    public void setemail(String email) {
        put("email", email);
    }

    public String getpass() {
        return get("pass");
    }

    public void setpass(String pass) {
        put("pass", pass);
    }

    public void setOldPass(String pass) {
        put("old_pass", pass);
    }

    public void setNewPass(String pass) {
        put("new_pass", pass);
    }

    public String getUserId() {
        return get("user_id");
    }

    public void setUserId(String userId) {
        put("user_id", userId);
    }

    public String getUsername() {
        return get("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getFirstName() {
        return get("first_name");
    }

    public void setFirstName(String firstName) {
        put("first_name", firstName);
    }

    public String getLastName() {
        return get("last_name");
    }

    public void setLastName(String lastName) {
        put("last_name", lastName);
    }

    public String getBirthdate() {
        return get("birthdate");
    }

    public void setBirthdate(String birthdate) {
        put("birthdate", birthdate);
    }

    public void setMob(String mobile) {
        put("mob", mobile);
    }

    public String getProfileUrl() {
        return get("profile_url");
    }

    public void setProfileUrl(String url) {
        put("profile_url", url);
    }

    public String getProfileLocalUrl() {
        return get("profile_local_url");
    }

    public void setProfileLocalUrl(String path) {
        put("profile_local_url", path);
    }

    public boolean getIsProfileSync() {
        // Defaulting to true means a user who has never saved a photo counts as synced;
        // UploadService uploads the profile photo only after this has been set to false.
        return prefs.getBoolean("is_profile_sync", true);
    }

    public void setIsProfileSync(boolean isSync) {
        put("is_profile_sync", isSync);
    }

    public boolean getIsLogin() {
        return prefs.getBoolean("is_login", false);
    }

    public void setIsLogin(boolean isLogin) {
        put("is_login", isLogin);
    }

    public boolean getIsFromSignUp() {
        return prefs.getBoolean("is_from_sign_up", false);
    }

    public void setIsFromSignUp(boolean isFromSignUp) {
        put("is_from_sign_up", isFromSignUp);
    }

    public String getPREF_DeviceToken() {
        return get("device_token");
    }

    public void setPREF_DeviceToken(String token) {
        put("device_token", token);
    }

    // Plan and payment

    /** "" when no plan is known, "1" for the free plan. */
    public String getPlanIndex() {
        return get("plan_index");
    }

    public void setPlanIndex(String planIndex) {
        put("plan_index", planIndex);
    }

    public void setCardNo(String cardNo) {
        put("card_no", cardNo);
    }

    public void setSubscriptionId(String subscriptionId) {
        put("subscription_id", subscriptionId);
    }

    /** Paid text messages left; 0 when none are left (the phone's own SMS app is used then). */
    public int getSmsRemainCount() {
        return prefs.getInt("sms_remain_count", 0);
    }

    public void setSmsRemainCount(int count) {
        // Written as an int, not through put, so getSmsRemainCount's getInt keeps matching the
        // stored type.
        prefs.edit().putInt("sms_remain_count", count).apply();
    }

    // Sync

    public String getLastSyncTime() {
        return get("last_sync_time");
    }

    public void setLastSyncTime(String lastSync) {
        // Stored as text in whatever format the callers pass; nothing here parses or checks it.
        put("last_sync_time", lastSync);
    }

    public void setPREF_NEW_LAST_SYNC(String lastSync) {
        put("new_last_sync", lastSync);
    }

    // Settings

    /** "30", "60" or "90"; "" until chosen, which callers read as 30. */
    public String getAbsentDays() {
        return get("absent_days");
    }

    public void setAbsentDays(String days) {
        put("absent_days", days);
    }

    // One-time tours: true until shown

    public boolean getIsShowCaseHome() {
        // Each tour has its own key, so a new tour needs a new key; sharing one would mark both
        // tours as shown once either had been shown.
        return prefs.getBoolean("showcase_home", true);
    }

    public void setIsShowCaseHome(boolean show) {
        put("showcase_home", show);
    }

    public boolean getIsShowCaseContactList() {
        return prefs.getBoolean("showcase_contact_list", true);
    }

    public void setIsShowCaseContactList(boolean show) {
        put("showcase_contact_list", show);
    }

    public boolean getIsShowCaseBirthday() {
        return prefs.getBoolean("showcase_birthday", true);
    }

    public void setIsShowCaseBirthday(boolean show) {
        put("showcase_birthday", show);
    }

    public boolean getIsShowCaseMedia() {
        return prefs.getBoolean("showcase_media", true);
    }

    public void setIsShowCaseMedia(boolean show) {
        put("showcase_media", show);
    }

    public boolean getIsShowCaseImage() {
        return prefs.getBoolean("showcase_image", true);
    }

    public void setIsShowCaseImage(boolean show) {
        put("showcase_image", show);
    }

    public boolean getIsShowCaseVideo() {
        return prefs.getBoolean("showcase_video", true);
    }

    public void setIsShowCaseVideo(boolean show) {
        put("showcase_video", show);
    }

    public boolean getIsShowCaseNote() {
        return prefs.getBoolean("showcase_note", true);
    }

    public void setIsShowCaseNote(boolean show) {
        put("showcase_note", show);
    }

    public boolean getIsShowCaseSettings() {
        return prefs.getBoolean("showcase_settings", true);
    }

    public void setIsShowCaseSettings(boolean show) {
        put("showcase_settings", show);
    }
}
