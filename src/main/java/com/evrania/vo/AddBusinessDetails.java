/*
 * Parcelable value object holding an action and a msg string, both starting as empty strings. The
 * Parcel constructor reads them in the order writeToParcel writes them, action then msg, and
 * CREATOR lets the framework rebuild instances from a parcel.
 */
package com.evrania.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class AddBusinessDetails implements Parcelable {
    private String action = "";
    private String msg = "";

    public AddBusinessDetails(){

    }

    /**
     * Any new field must be read here at the same position writeToParcel writes it.
     */
    protected AddBusinessDetails(Parcel in) {
        action = in.readString();
        msg = in.readString();
    }

    public static final Creator<AddBusinessDetails> CREATOR = new Creator<AddBusinessDetails>() {
        @Override
        public AddBusinessDetails createFromParcel(Parcel in) {
            return new AddBusinessDetails(in);
        }

        @Override
        public AddBusinessDetails[] newArray(int size) {
            return new AddBusinessDetails[size];
        }
    };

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
        dest.writeString(this.msg);
    }
}
