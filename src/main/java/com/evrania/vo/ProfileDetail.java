/*
 * Holds a user's account, subscription, payment and SMS-quota values as plain strings, together
 * with a nested ErrorData that carries a code and a message, and moves them between Android
 * components as a Parcel. A profile built with the no-arg constructor starts with every string
 * field empty, and its values then change only through the setters. writeToParcel writes the 46
 * strings and then the ErrorData, and the ProfileDetail(Parcel) constructor reads them back in
 * exactly that sequence. CREATOR is the hook the framework calls to rebuild an instance, and
 * ErrorData follows the same pattern for its own two strings.
 */
package com.evrania.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileDetail implements Parcelable {
	/**
	 * Every field starts as an empty string, so a freshly built object returns "" rather than null
	 * from its getters. Values read from a Parcel replace these defaults, and a string that was
	 * written as null comes back as null.
	 */
	private String email = "", uid = "", guid = "", firstname = "", lastname = "", birthday = "", transactionreceipt = "",
			purchasedate = "", transactiontype = "", expiredate = "", lastsync = "", lastlogin = "",
			createdate = "", registrationtype = "", oauthid = "", current_package_id = "", is_active = "",
			profile_image_url = "", status = "", message = "", authnet_customer_profile_id = "",
			authnet_customer_payment_profile_id = "", is_approved = "", payment_confimation_code = "",
			site_id = "", site_name = "", is_applepay_user = "", user_type = "", payment_gateway = "",
			next_payment_date = "", last_payment_date = "", downgrade_package_id = "", downgrade_due_date = "";

    /**
     * The SMS counters are kept as strings exactly as stored. Nothing here parses or checks them,
     * so callers that need numbers must convert them and handle an empty string themselves.
     */
    private String totalSMSMonth = "", total_send_sms_month = "", total_purchased_sms = "", total_purchased_sms_send = "";
	/**
	 * The error is non-null after the no-arg constructor, but it can become null through
	 * setError(null) or when the parcel carried a null error.
	 */
	private ErrorData error;
	/**
	 * clientCount is declared apart from the main block, yet it is written and read right after
	 * message, so its place in the parcel does not follow declaration order.
	 */
	private String	clientCount = "";
    /**
     * purchase_date and expire_date are separate fields from purchasedate and expiredate. Each has
     * its own accessors and its own slot in the parcel, so setting one leaves the other unchanged.
     */
    private String  purchase_date = "";
    private String expire_date="";
    private String is_get_popup = "";
    private String use_my_phone="";
    private String mobile_no = "";
    private String use_my_email="";
    private String current_date="";
    /**
     * This is the last string in the parcel, just before the error object. A field added after it
     * must also be added at the matching point in both writeToParcel and the Parcel constructor.
     */
    private String is_update_needed ="";


    /**
     * Creates an empty profile whose error object already exists, so on objects built this way
     * getError().getCode() needs no null check.
     */
    public ProfileDetail() {
        error = new ErrorData();
    }

    public String getIs_update_needed() {
        return is_update_needed;
    }

    public void setIs_update_needed(String is_update_needed) {
        this.is_update_needed = is_update_needed;
    }

    public String getCurrent_date() {
        return current_date;
    }

    public void setCurrent_date(String current_date) {
        this.current_date = current_date;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getIs_get_popup() {
        return is_get_popup;
    }

    public void setIs_get_popup(String is_get_popup) {
        this.is_get_popup = is_get_popup;
    }

    public String getUse_my_phone() {
        return use_my_phone;
    }

    public void setUse_my_phone(String use_my_phone) {
        this.use_my_phone = use_my_phone;
    }

    public String getUse_my_email() {
        return use_my_email;
    }

    public void setUse_my_email(String use_my_email) {
        this.use_my_email = use_my_email;
    }

    public String getPurchase_date() {
        return purchase_date;
    }

    public void setPurchase_date(String purchase_date) {
        this.purchase_date = purchase_date;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getClientCount() {
        return clientCount;
    }

    public void setClientCount(String clientCount) {
        this.clientCount = clientCount;
    }

    public String getAuthnet_customer_profile_id() {
        return authnet_customer_profile_id;
    }

    public void setAuthnet_customer_profile_id(String authnet_customer_profile_id) {
        this.authnet_customer_profile_id = authnet_customer_profile_id;
    }

    public String getAuthnet_customer_payment_profile_id() {
        return authnet_customer_payment_profile_id;
    }

    public void setAuthnet_customer_payment_profile_id(String authnet_customer_payment_profile_id) {
        this.authnet_customer_payment_profile_id = authnet_customer_payment_profile_id;
    }

    public String getIs_approved() {
        return is_approved;
    }

    public void setIs_approved(String is_approved) {
        this.is_approved = is_approved;
    }

    public String getPayment_confimation_code() {
        return payment_confimation_code;
    }

    public void setPayment_confimation_code(String payment_confimation_code) {
        this.payment_confimation_code = payment_confimation_code;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public String getIs_applepay_user() {
        return is_applepay_user;
    }

    public void setIs_applepay_user(String is_applepay_user) {
        this.is_applepay_user = is_applepay_user;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getNext_payment_date() {
        return next_payment_date;
    }

    public void setNext_payment_date(String next_payment_date) {
        this.next_payment_date = next_payment_date;
    }

    public String getLast_payment_date() {
        return last_payment_date;
    }

    public void setLast_payment_date(String last_payment_date) {
        this.last_payment_date = last_payment_date;
    }

    public String getDowngrade_due_date() {
        return downgrade_due_date;
    }

    public void setDowngrade_due_date(String downgrade_due_date) {
        this.downgrade_due_date = downgrade_due_date;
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

    /**
     * The value is stored as given, null included. writeToParcel then writes a null Parcelable,
     * which the Parcel constructor reads back as null.
     */
    public void setError(ErrorData error)
	{
		this.error = error;
	}	
	public ErrorData getError()
	{
		return error;
	}	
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

	public String getProfile_image_url() {
		return profile_image_url;
	}
	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
	public String getPayment_gateway() {
		return payment_gateway;
	}
	public void setPayment_gateway(String payment_gateway) {
		this.payment_gateway = payment_gateway;
	}
	public String getDowngrade_package_id() {
		return downgrade_package_id;
	}
	public void setDowngrade_package_id(String downgrade_package_id) {
		this.downgrade_package_id = downgrade_package_id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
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
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getTransactionreceipt() {
		return transactionreceipt;
	}
	public void setTransactionreceipt(String transactionreceipt) {
		this.transactionreceipt = transactionreceipt;
	}
	public String getPurchasedate() {
		return purchasedate;
	}
	public void setPurchasedate(String purchasedate) {
		this.purchasedate = purchasedate;
	}
	public String getTransactiontype() {
		return transactiontype;
	}
	public void setTransactiontype(String transactiontype) {
		this.transactiontype = transactiontype;
	}
	public String getExpiredate() {
		return expiredate;
	}
	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}
	public String getLastsync() {
		return lastsync;
	}
	public void setLastsync(String lastsync) {
		this.lastsync = lastsync;
	}
	public String getLastlogin() {
		return lastlogin;
	}
	public void setLastlogin(String lastlogin) {
		this.lastlogin = lastlogin;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}	
	public String getRegistrationtype() {
		return registrationtype;
	}
	public void setRegistrationtype(String registrationtype) {
		this.registrationtype = registrationtype;
	}
	public String getOauthid() {
		return oauthid;
	}
	public void setOauthid(String oauthid) {
		this.oauthid = oauthid;
	}
	public String getCurrent_package_id() {
		return current_package_id;
	}
	public void setCurrent_package_id(String current_package_id) {
		this.current_package_id = current_package_id;
	}
	public String getIs_active() {
		return is_active;
	}
	public void setIs_active(String is_active) {
		this.is_active = is_active;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns 0 because no field holds a file descriptor that the framework would need to flag.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every string, then the ErrorData via writeParcelable, which records its class name
	 * before its contents so the reader can locate ErrorData.CREATOR. This sequence is the whole
	 * wire format: the Parcel constructor reads by position with no field tags, so inserting,
	 * removing or swapping one write without the matching read shifts every later value. For
	 * example, dropping the write of uid would put guid's value into uid.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(email);
		dest.writeString(uid);
		dest.writeString(guid);
		dest.writeString(firstname);
		dest.writeString(lastname);
		dest.writeString(birthday);
		dest.writeString(transactionreceipt);
		dest.writeString(purchasedate);
		dest.writeString(transactiontype);
		dest.writeString(expiredate);
		dest.writeString(lastsync);
		dest.writeString(lastlogin);
		dest.writeString(createdate);
		dest.writeString(registrationtype);
		dest.writeString(oauthid);
		dest.writeString(current_package_id);
		dest.writeString(is_active);
		dest.writeString(profile_image_url);
		dest.writeString(status);
		dest.writeString(message);
		dest.writeString(clientCount);
		dest.writeString(authnet_customer_profile_id);
		dest.writeString(authnet_customer_payment_profile_id);
		dest.writeString(is_approved);
		dest.writeString(payment_confimation_code);
		dest.writeString(site_id);
		dest.writeString(site_name);
		dest.writeString(is_applepay_user);
		dest.writeString(user_type);
		dest.writeString(payment_gateway);
		dest.writeString(next_payment_date);
		dest.writeString(last_payment_date);
		dest.writeString(downgrade_package_id);
		dest.writeString(downgrade_due_date);
		dest.writeString(totalSMSMonth);
		dest.writeString(total_send_sms_month);
		dest.writeString(total_purchased_sms);
		dest.writeString(total_purchased_sms_send);
		dest.writeString(purchase_date);
		dest.writeString(expire_date);
		dest.writeString(is_get_popup);
		dest.writeString(use_my_phone);
		dest.writeString(mobile_no);
		dest.writeString(use_my_email);
		dest.writeString(current_date);
		dest.writeString(is_update_needed);
		dest.writeParcelable(error, flags);
	}

	/**
	 * Rebuilds a profile from a Parcel produced by writeToParcel, reading each string from the
	 * same position it was written to. The field initialisers run first and every field is then
	 * overwritten, so a string written as null is read as null, not as the empty default.
	 */
	public ProfileDetail(Parcel in) {
		email = in.readString();
		uid = in.readString();
		guid = in.readString();
		firstname = in.readString();
		lastname = in.readString();
		birthday = in.readString();
		transactionreceipt = in.readString();
		purchasedate = in.readString();
		transactiontype = in.readString();
		expiredate = in.readString();
		lastsync = in.readString();
		lastlogin = in.readString();
		createdate = in.readString();
		registrationtype = in.readString();
		oauthid = in.readString();
		current_package_id = in.readString();
		is_active = in.readString();
		profile_image_url = in.readString();
		status = in.readString();
		message = in.readString();
		clientCount = in.readString();
		authnet_customer_profile_id = in.readString();
		authnet_customer_payment_profile_id = in.readString();
		is_approved = in.readString();
		payment_confimation_code = in.readString();
		site_id = in.readString();
		site_name = in.readString();
		is_applepay_user = in.readString();
		user_type = in.readString();
		payment_gateway = in.readString();
		next_payment_date = in.readString();
		last_payment_date = in.readString();
		downgrade_package_id = in.readString();
		downgrade_due_date = in.readString();
		totalSMSMonth = in.readString();
		total_send_sms_month = in.readString();
		total_purchased_sms = in.readString();
		total_purchased_sms_send = in.readString();
		purchase_date = in.readString();
		expire_date = in.readString();
		is_get_popup = in.readString();
		use_my_phone = in.readString();
		mobile_no = in.readString();
		use_my_email = in.readString();
		current_date = in.readString();
		is_update_needed = in.readString();
		// The error object comes last, as writeToParcel writes it.
		error = in.readParcelable(ErrorData.class.getClassLoader());
	}
	/**
	 * The framework finds this static field by name when it unparcels a ProfileDetail.
	 * createFromParcel delegates to the Parcel constructor, and newArray supplies typed arrays
	 * when a Parcel reads an array of profiles.
	 */
	public static Creator<ProfileDetail> CREATOR = new Creator<ProfileDetail>() {
		@Override
		public ProfileDetail createFromParcel(Parcel in) {
			return new ProfileDetail(in);
		}

		@Override
		public ProfileDetail[] newArray(int size) {
			return new ProfileDetail[size];
		}
	};

	/**
	 * Error code and message returned alongside a profile. A static nested class, so the framework
	 * finds its static CREATOR when reading a parcel.
	 */
	public static class ErrorData implements Parcelable {

		/**
		 * Both values default to empty strings, and the Parcel constructor replaces them with
		 * whatever was written, null included.
		 */
		private String code = "", message = "";
		/**
		 * readParcelable in the ProfileDetail Parcel constructor reaches this creator once it has
		 * resolved the class name through ErrorData's class loader.
		 */
		public static Parcelable.Creator<ErrorData> CREATOR = new Parcelable.Creator<ErrorData>() {
			@Override
			public ErrorData[] newArray(int size) {
				return new ErrorData[size];
			}

			@Override
			public ErrorData createFromParcel(Parcel source) {
				return new ErrorData(source);  //using parcelable constructor
			}
		};

		/**
		 * Leaves code and message as empty strings; this is what the ProfileDetail no-arg
		 * constructor uses.
		 */
		public ErrorData() {
		}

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

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * These two strings are the entire payload, and they match the two reads, in the same
		 * order, in the Parcel constructor below.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(message);
		}

		/**
		 * Reads code and then message, mirroring writeToParcel; CREATOR.createFromParcel calls
		 * this constructor.
		 */
		public ErrorData(Parcel in) {
			this.code = in.readString();
			this.message = in.readString();
		}
	}
}
