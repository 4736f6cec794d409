/*
 * Carries a status, a message, an SMS record id, an app value and four SMS count strings, and lets
 * them travel between Android components in a Parcel. writeToParcel and the PurchaseSms(Parcel)
 * constructor handle the eight strings in the same fixed sequence, and CREATOR links the two for
 * the framework.
 */
package com.evrania.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseSms implements Parcelable {
	/**
	 * All eight values start as empty strings and stay strings; nothing here parses or validates
	 * the counters.
	 */
	private String status = "", message = "", user_sms_id = "", app = "", totalSMSMonth = "",  total_send_sms_month = "",
			total_purchased_sms = "", total_purchased_sms_send = "";


	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUser_sms_id() {
		return user_sms_id;
	}

	public void setUser_sms_id(String user_sms_id) {
		this.user_sms_id = user_sms_id;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getTotalSMSMonth() {
		return totalSMSMonth;
	}

	public void setTotalSMSMonth(String totalSMSMonth) {
		this.totalSMSMonth = totalSMSMonth;
	}

	public String getTotal_send_sms_month() {
		return total_send_sms_month;
	}

	public void setTotal_send_sms_month(String total_send_sms_month) {
		this.total_send_sms_month = total_send_sms_month;
	}

	public String getTotal_purchased_sms() {
		return total_purchased_sms;
	}

	public void setTotal_purchased_sms(String total_purchased_sms) {
		this.total_purchased_sms = total_purchased_sms;
	}

	public String getTotal_purchased_sms_send() {
		return total_purchased_sms_send;
	}

	public void setTotal_purchased_sms_send(String total_purchased_sms_send) {
		this.total_purchased_sms_send = total_purchased_sms_send;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The writes must stay in the same order as the reads in the Parcel constructor, because
     * values are matched by position only. Swapping status and message here without swapping the
     * reads would put each value into the other's field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(user_sms_id);
        dest.writeString(app);
		dest.writeString(totalSMSMonth);
		dest.writeString(total_send_sms_month);
		dest.writeString(total_purchased_sms);
		dest.writeString(total_purchased_sms_send);
    }

    /**
     * Leaves every field at its empty-string default.
     */
    public PurchaseSms() {

    }
    public PurchaseSms(Parcel in) {
        this.status = in.readString();
        this.message = in.readString();
		this.user_sms_id = in.readString();
		this.app = in.readString();
		this.totalSMSMonth = in.readString();
		this.total_send_sms_month = in.readString();
		this.total_purchased_sms = in.readString();
		this.total_purchased_sms_send = in.readString();
    }
    /**
     * The framework looks this field up by name, and createFromParcel delegates to the Parcel
     * constructor.
     */
    public static Creator<PurchaseSms> CREATOR = new Creator<PurchaseSms>() {
        @Override
        public PurchaseSms createFromParcel(Parcel in) {
            return new PurchaseSms(in);
        }

        @Override
        public PurchaseSms[] newArray(int size) {
            return new PurchaseSms[size];
        }
    };
}
