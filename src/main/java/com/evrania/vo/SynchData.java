/*
 * Holds one parsed sync answer and the rows inside it. SynchData carries the answer's single
 * values and three lists, and its nested clientsData type is the row shape for both the clients
 * list and the notes list, so nothing in the type itself marks a row as a client or a note. No
 * method here computes anything: each getter returns its field as it stands. Only clientsData has
 * setters, so a SynchData can be changed from outside only through the lists and rows its getters
 * hand out.
 */
package com.evrania.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The web API's answer to a sync (SYNC_URL): the server's lastsync time (epoch seconds), the
 * clients and the notes changed since the caller's lastsync (all of them when getall is "1"), the
 * deletions the caller has not seen ("c&lt;guid&gt;" for a client, "n&lt;guid&gt;" for a note,
 * "m&lt;url&gt;" for a media file), a message, and an error when the sync was refused.
 */
public class SynchData {

    /**
     * Starts as "" rather than null, so an answer that never assigns it leaves getLastsync
     * returning an empty string; a caller that parses it as a number must handle that case, since
     * Long.parseLong("") throws NumberFormatException.
     */
    private String lastsync = "";
    private String msg = "";
    /**
     * Unlike the other fields this one has no initial value, so geterror returns null unless the
     * answer set it; test for null before reading its message.
     */
    private ErrorData error;
    /**
     * The three lists start empty, so an answer that lacks one of them still hands a caller a list
     * to loop over instead of null.
     */
    private List<String> deletelist = new ArrayList<>();
    private List<clientsData> clients = new ArrayList<>();
    private List<clientsData> notes = new ArrayList<>();

    public String getLastsync() {
        return lastsync;
    }

    public String getMsg() {
        return msg;
    }

    public ErrorData geterror() {
        // May return null; see the field.
        return error;
    }

    public List<String> getdeletelist() {
        // Returns the list itself, not a copy: removing or adding entries through it changes this
        // answer's list, and the next call sees the change.
        return deletelist;
    }

    public List<clientsData> getClients() {
        // The same live list on every call, in the order it was filled.
        return clients;
    }

    public List<clientsData> getNotes() {
        // Also live; its rows are mutable clientsData objects shared with whoever else holds this
        // list.
        return notes;
    }

    /**
     * One client row, or one note row, as the app and the web API exchange them: the field names
     * are the JSON keys both ways. A note uses guid, thekey, client_id (its client's thekey),
     * note, note_type, last_updated, timestamp and days_milli. Every String starts as "".
     * equals is not overridden: callers find rows by identity (indexOf).
     */
    public static class clientsData {
        /**
         * Each field is a separate value with no link to any other. Pairs such as zip and zipcode,
         * or guid and noteGuid, are stored apart, and setting one never changes the other.
         */
        private String id = "";
        private String guid = "";
        private String thekey = "";
        private String firstname = "";
        private String lastname = "";
        private String cellphone = "";
        private String homephone = "";
        private String workphone = "";
        private String email = "";
        private String workemail = "";
        private String address = "";
        private String address2 = "";
        private String city = "";
        private String state = "";
        private String zip = "";
        private String zipcode = "";
        /**
         * birthday and its day, month and year parts are four independent strings; nothing here
         * keeps them in step, so changing one leaves the other three as they were.
         */
        private String birthday = "";
        private String birthdayday = "";
        private String birthdaymonth = "";
        private String birthdayyear = "";
        private String seasonal = "";
        private String timestamp = "";
        private String date = "";
        /**
         * profileimageurl and localProfileimageurl are kept apart, and neither setter touches the
         * other or photo_path.
         */
        private String profileimageurl = "";
        private String localProfileimageurl = "";
        private String photo_path = "";
        /**
         * Held as a String despite its is-prefix, so its getter returns text, "" by default, not a
         * boolean.
         */
        private String isEmailSent = "";
        /**
         * use_my_email and use_my_phone are kept as the text the answer carried; no conversion to
         * a boolean happens in this class.
         */
        private String use_my_email = "";
        private String email_agreement_date = "";
        private String use_my_phone = "";
        private String phone_agreement_date = "";
        private String noteGuid = "";
        private String note = "";
        private String client_id = "";
        private String note_type = "";
        private String last_updated = "";
        private String days_milli = "";
        /**
         * Unlike the Strings, the two booleans start false, and they change only through their
         * setters.
         */
        private boolean isChecked;
        private boolean isProfilePhotoSync;

        public String getId() {
            return id;
        }

        /**
         * Each setter stores its argument as given, with no check: passing null replaces the ""
         * start value, after which the matching getter returns null.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getThekey() {
            return thekey;
        }

        /**
         * thekey is a plain string here; changing a client's thekey does not touch the client_id
         * held by its note rows, which a caller must update separately to keep them pointing at
         * the same value.
         */
        public void setThekey(String thekey) {
            this.thekey = thekey;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public String getHomephone() {
            return homephone;
        }

        public void setHomephone(String homephone) {
            this.homephone = homephone;
        }

        public String getWorkphone() {
            return workphone;
        }

        public void setWorkphone(String workphone) {
            this.workphone = workphone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getWorkemail() {
            return workemail;
        }

        public void setWorkemail(String workemail) {
            this.workemail = workemail;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress2() {
            return address2;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getZip() {
            return zip;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }

        public String getZipcode() {
            return zipcode;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getBirthdayday() {
            return birthdayday;
        }

        public void setBirthdayday(String birthdayday) {
            this.birthdayday = birthdayday;
        }

        public String getBirthdaymonth() {
            return birthdaymonth;
        }

        public void setBirthdaymonth(String birthdaymonth) {
            this.birthdaymonth = birthdaymonth;
        }

        public String getBirthdayyear() {
            return birthdayyear;
        }

        public void setBirthdayyear(String birthdayyear) {
            this.birthdayyear = birthdayyear;
        }

        public String getSeasonal() {
            return seasonal;
        }

        public void setSeasonal(String seasonal) {
            this.seasonal = seasonal;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * Returns whatever was last set, "" if nothing was.
         */
        public String getProfileimageurl() {
            return profileimageurl;
        }

        public void setProfileimageurl(String profileimageurl) {
            this.profileimageurl = profileimageurl;
        }

        public String getLocalProfileimageurl() {
            return localProfileimageurl;
        }

        public void setLocalProfileimageurl(String localProfileimageurl) {
            this.localProfileimageurl = localProfileimageurl;
        }

        public String getPhoto_path() {
            return photo_path;
        }

        public void setPhoto_path(String photo_path) {
            this.photo_path = photo_path;
        }

        public String getIsEmailSent() {
            return isEmailSent;
        }

        public void setIsEmailSent(String isEmailSent) {
            this.isEmailSent = isEmailSent;
        }

        public String getUse_my_email() {
            return use_my_email;
        }

        public void setUse_my_email(String use_my_email) {
            this.use_my_email = use_my_email;
        }

        public String getEmail_agreement_date() {
            return email_agreement_date;
        }

        public void setEmail_agreement_date(String email_agreement_date) {
            this.email_agreement_date = email_agreement_date;
        }

        public String getUse_my_phone() {
            return use_my_phone;
        }

        public void setUse_my_phone(String use_my_phone) {
            this.use_my_phone = use_my_phone;
        }

        public String getPhone_agreement_date() {
            return phone_agreement_date;
        }

        public void setPhone_agreement_date(String phone_agreement_date) {
            this.phone_agreement_date = phone_agreement_date;
        }

        public String getNoteGuid() {
            return noteGuid;
        }

        /**
         * Setting noteGuid leaves guid unchanged, and the reverse also holds.
         */
        public void setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getClient_id() {
            return client_id;
        }

        /**
         * For a note row this holds its client's thekey; the class does not check that such a
         * client exists.
         */
        public void setClient_id(String client_id) {
            this.client_id = client_id;
        }

        public String getNote_type() {
            return note_type;
        }

        public void setNote_type(String note_type) {
            this.note_type = note_type;
        }

        public String getLast_updated() {
            return last_updated;
        }

        public void setLast_updated(String last_updated) {
            this.last_updated = last_updated;
        }

        public String getDays_milli() {
            return days_milli;
        }

        public void setDays_milli(String days_milli) {
            this.days_milli = days_milli;
        }

        /**
         * Returns false for a row whose setter was never called.
         */
        public boolean getIsChecked() {
            return isChecked;
        }

        /**
         * Flags the row in place; since the lists hold the rows themselves, the change is visible
         * through getClients or getNotes.
         */
        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public boolean getIsProfilePhotoSync() {
            return isProfilePhotoSync;
        }

        /**
         * Like every setter here, this changes only this row; other rows with the same guid, if
         * any, keep their own value.
         */
        public void setIsProfilePhotoSync(boolean isProfilePhotoSync) {
            this.isProfilePhotoSync = isProfilePhotoSync;
        }
    }
}
