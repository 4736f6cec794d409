/*
 * Parcelable response holder: a nested getBusinessDetailsData record plus action, msg and
 * is_updated strings. The nested record holds fifteen string fields about a business and writes
 * them as a flat sequence of strings. The outer object embeds it with writeParcelable, which
 * stores the class name so readParcelable can find the nested CREATOR. Every constructor and
 * writer pair depends on reading values in exactly the order they were written.
 */
package com.evrania.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class GetBusinessDetails implements Parcelable {
    private getBusinessDetailsData data;
    private String action;
    private String msg;
    private String is_updated;

    /**
     * Reads in writeToParcel's order: the nested record first, then action, msg and is_updated.
     * The nested class's loader is passed so the class name stored by writeParcelable can be
     * resolved.
     */
    protected GetBusinessDetails(Parcel in) {
        data = in.readParcelable(getBusinessDetailsData.class.getClassLoader());
        action = in.readString();
        msg = in.readString();
        is_updated = in.readString();
    }

    /**
     * Fields stay null here, unlike the value classes that start with empty strings; data is null
     * until setData is called.
     */
    public GetBusinessDetails(){

    }

    /**
     * Rebuilds the outer object through the Parcel constructor, which in turn rebuilds the nested
     * record.
     */
    public static final Creator<GetBusinessDetails> CREATOR = new Creator<GetBusinessDetails>() {
        @Override
        public GetBusinessDetails createFromParcel(Parcel in) {
            return new GetBusinessDetails(in);
        }

        @Override
        public GetBusinessDetails[] newArray(int size) {
            return new GetBusinessDetails[size];
        }
    };

    public getBusinessDetailsData getData() {
        return data;
    }

    public void setData(getBusinessDetailsData data) {
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getIs_updated() {
        return is_updated;
    }

    public void setIs_updated(String is_updated) {
        this.is_updated = is_updated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the class name and then calls the record's writeToParcel; a null
        // data is written as a null marker and reads back as null.
        dest.writeParcelable(data, flags);
        dest.writeString(action);
        dest.writeString(msg);
        dest.writeString(is_updated);
    }

    /**
     * Fifteen string fields, written to a parcel as sixteen strings because business_logo is
     * written both first and last.
     */
    public static class getBusinessDetailsData implements Parcelable {
        private String business_logo;
        private String created_by;
        private String created_date;
        private String google_link;
        private String is_active;
        private String fk_user_id;
        private String facebook_link;
        private String business_name;
        private String business_email;
        private String yelp_link;
        private String updated_date;
        private String phone_no;
        private String business_id;
        private String updated_by;
        private String fk_app_id;

        /**
         * Reads sixteen strings to match writeToParcel. business_logo is assigned from the first
         * string and again from the sixteenth, so it ends with the last value written; both writes
         * come from the same field, so a round trip keeps it.
         */
        public getBusinessDetailsData(Parcel in) {
            business_logo = in.readString();
            created_by = in.readString();
            created_date = in.readString();
            google_link = in.readString();
            is_active = in.readString();
            fk_user_id = in.readString();
            facebook_link = in.readString();
            business_name = in.readString();
            business_email = in.readString();
            yelp_link = in.readString();
            updated_date = in.readString();
            phone_no = in.readString();
            business_id = in.readString();
            updated_by = in.readString();
            fk_app_id = in.readString();
            // This read must stay paired with the final write in writeToParcel. Dropping only one
            // of them shifts every later value in the parcel, so the outer object's action, msg
            // and is_updated would be read from the wrong strings.
            business_logo = in.readString();
        }

        /**
         * Leaves every field null.
         */
        public getBusinessDetailsData(){

        }

        /**
         * The framework finds this field by the name CREATOR when readParcelable rebuilds the
         * record.
         */
        public static final Parcelable.Creator<getBusinessDetailsData> CREATOR = new Parcelable.Creator<getBusinessDetailsData>() {
            @Override
            public getBusinessDetailsData createFromParcel(Parcel in) {
                return new getBusinessDetailsData(in);
            }

            @Override
            public getBusinessDetailsData[] newArray(int size) {
                return new getBusinessDetailsData[size];
            }
        };

        public String getBusiness_email() {
            return business_email;
        }

        public void setBusiness_email(String business_email) {
            this.business_email = business_email;
        }

        public String getBusiness_logo() {
            return business_logo;
        }

        public void setBusiness_logo(String business_logo) {
            this.business_logo = business_logo;
        }

        public String getCreated_by() {
            return created_by;
        }

        public void setCreated_by(String created_by) {
            this.created_by = created_by;
        }

        public String getCreated_date() {
            return created_date;
        }

        public void setCreated_date(String created_date) {
            this.created_date = created_date;
        }

        public String getGoogle_link() {
            return google_link;
        }

        public void setGoogle_link(String google_link) {
            this.google_link = google_link;
        }

        public String getIs_active() {
            return is_active;
        }

        public void setIs_active(String is_active) {
            this.is_active = is_active;
        }

        public String getFk_user_id() {
            return fk_user_id;
        }

        public void setFk_user_id(String fk_user_id) {
            this.fk_user_id = fk_user_id;
        }

        public String getFacebook_link() {
            return facebook_link;
        }

        public void setFacebook_link(String facebook_link) {
            this.facebook_link = facebook_link;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public void setBusiness_name(String business_name) {
            this.business_name = business_name;
        }

        public String getYelp_link() {
            return yelp_link;
        }

        public void setYelp_link(String yelp_link) {
            this.yelp_link = yelp_link;
        }

        public String getUpdated_date() {
            return updated_date;
        }

        public void setUpdated_date(String updated_date) {
            this.updated_date = updated_date;
        }

        public String getPhone_no() {
            return phone_no;
        }

        public void setPhone_no(String phone_no) {
            this.phone_no = phone_no;
        }

        public String getBusiness_id() {
            return business_id;
        }

        public void setBusiness_id(String business_id) {
            this.business_id = business_id;
        }

        public String getUpdated_by() {
            return updated_by;
        }

        public void setUpdated_by(String updated_by) {
            this.updated_by = updated_by;
        }

        public String getFk_app_id() {
            return fk_app_id;
        }

        public void setFk_app_id(String fk_app_id) {
            this.fk_app_id = fk_app_id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the parcel format. The Parcel constructor reads the same sixteen
            // positions, so a new field must be added at the same position in both.
            dest.writeString(business_logo);
            dest.writeString(created_by);
            dest.writeString(created_date);
            dest.writeString(google_link);
            dest.writeString(is_active);
            dest.writeString(fk_user_id);
            dest.writeString(facebook_link);
            dest.writeString(business_name);
            dest.writeString(business_email);
            dest.writeString(yelp_link);
            dest.writeString(updated_date);
            dest.writeString(phone_no);
            dest.writeString(business_id);
            dest.writeString(updated_by);
            dest.writeString(fk_app_id);
            dest.writeString(business_logo);
        }
    }
}
