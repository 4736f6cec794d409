/*
 * Parcelable holder for seven string fields that start empty and a nested ErrorData with a code
 * and a message. The no-arg constructor gives it an empty ErrorData; the Parcel constructor
 * instead takes error from the parcel. writeToParcel writes the seven strings and then the error
 * through writeParcelable, and the Parcel constructor reads them back in that order, finding the
 * nested CREATOR through its class loader.
 */
package com.evrania.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgDataNew implements Parcelable {

    private String current_send_fail="";
    private String current_send_success="";
    private String total_purchased_sms_send="";
    private String total_purchased_sms="";
    private String total_send_sms_month="";
    private String totalSMSOnMonth="";
    private String success="";

    /**
     * The no-arg constructor sets this to an empty ErrorData, so a fresh object has a non-null
     * error. After reading a parcel it is whatever was written, null included.
     */
    private ErrorData error;

    public void seterror(ErrorData value) {
        this.error = value;
    }

    public ErrorData geterror() {
        return error;
    }


    public MsgDataNew() {
        error = new ErrorData();
    }


    /**
     * A static nested class, so the framework finds its static CREATOR when reading a parcel.
     */
    public static class ErrorData implements Parcelable {
        private String code="";
        private String message="";

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Used by readParcelable in the MsgDataNew Parcel constructor after it resolves ErrorData
         * from the class name writeParcelable stored.
         */
        public static Parcelable.Creator<ErrorData> CREATOR = new Parcelable.Creator<ErrorData>() {
            @Override
            public ErrorData[] newArray(int size) {
                return new ErrorData[size];
            }

            @Override
            public ErrorData createFromParcel(Parcel source) {
                return new ErrorData(source);
            }
        };

        /**
         * Keeps both fields as empty strings.
         */
        public ErrorData(){}

        /**
         * Reads code then message, the order writeToParcel writes them.
         */
        public ErrorData(Parcel in){
            this.code = in.readString();
            this.message = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeString(this.message);
        }
    }

    public String getCurrent_send_fail() {
        return current_send_fail;
    }

    public void setCurrent_send_fail(String current_send_fail) {
        this.current_send_fail = current_send_fail;
    }

    public String getCurrent_send_success() {
        return current_send_success;
    }

    public void setCurrent_send_success(String current_send_success) {
        this.current_send_success = current_send_success;
    }

    public String getTotal_purchased_sms_send() {
        return total_purchased_sms_send;
    }

    public void setTotal_purchased_sms_send(String total_purchased_sms_send) {
        this.total_purchased_sms_send = total_purchased_sms_send;
    }

    public String getTotal_purchased_sms() {
        return total_purchased_sms;
    }

    public void setTotal_purchased_sms(String total_purchased_sms) {
        this.total_purchased_sms = total_purchased_sms;
    }

    public String getTotal_send_sms_month() {
        return total_send_sms_month;
    }

    public void setTotal_send_sms_month(String total_send_sms_month) {
        this.total_send_sms_month = total_send_sms_month;
    }

    public String getTotalSMSOnMonth() {
        return totalSMSOnMonth;
    }

    public void setTotalSMSOnMonth(String totalSMSOnMonth) {
        this.totalSMSOnMonth = totalSMSOnMonth;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * Reads the seven strings in writeToParcel's order and then the error. No default ErrorData is
     * created here, so a null error written to the parcel stays null.
     */
    public MsgDataNew(Parcel in) {
        current_send_fail = in.readString();
        current_send_success = in.readString();
        total_purchased_sms_send = in.readString();
        total_purchased_sms = in.readString();
        total_send_sms_month = in.readString();
        totalSMSOnMonth = in.readString();
        success = in.readString();
        error = in.readParcelable(ErrorData.class.getClassLoader());
    }

    public static Parcelable.Creator<MsgDataNew> CREATOR = new Parcelable.Creator<MsgDataNew>() {
        @Override
        public MsgDataNew[] newArray(int size) {
            return new MsgDataNew[size];
        }

        @Override
        public MsgDataNew createFromParcel(Parcel in) {
            return new MsgDataNew(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.current_send_fail);
        dest.writeString(this.current_send_success);
        dest.writeString(this.total_purchased_sms_send);
        dest.writeString(this.total_purchased_sms);
        dest.writeString(this.total_send_sms_month);
        dest.writeString(this.totalSMSOnMonth);
        dest.writeString(this.success);
        // Written last and read last; a field added to the outer class must take the same position
        // in both methods.
        dest.writeParcelable(this.error, flags);
    }
}
