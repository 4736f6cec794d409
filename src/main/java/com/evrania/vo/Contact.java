/*
 * Parcelable holder for a contact's name, number and email, each starting as an empty string. The
 * Parcel constructor and writeToParcel use the same order, name, number, email, and CREATOR
 * rebuilds instances from a parcel.
 */
package com.evrania.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Contact implements Parcelable {
    private String ContactName = "";
    private String ContactNumber = "";
    private String Email = "";

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public Contact(String str1, String str2) {
    }

    /**
     * Reads the three strings in writeToParcel's order; a field added later must go at the same
     * position in both methods.
     */
    protected Contact(Parcel in) {
        ContactName = in.readString();
        ContactNumber = in.readString();
        Email = in.readString();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ContactName);
        dest.writeString(this.ContactNumber);
        dest.writeString(this.Email);
    }
}
