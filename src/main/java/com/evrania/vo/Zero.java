/*
 * Parcelable containers for device records: Zero holds a list of DevicesData, a list of
 * DevicesAliasData and a flag string, while GradeDataList holds only a list of DevicesData.
 * DevicesData and DevicesAliasData each wrap a single devices object, which stores per-device
 * strings such as id, name, photo and creation date. Writing flows downward: each list goes out
 * through writeTypedList, each element writes its devices object with writeParcelable, and that
 * object writes its six strings. Reading retraces the same path through the CREATOR fields, so the
 * write and read sequences at every level must stay in step.
 */
package com.evrania.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Zero implements Parcelable {
	/**
	 * Each constructor creates both lists empty, so getdevices and getdevice_alias_detail return a
	 * non-null list unless a setter stored null.
	 */
	private List<DevicesData> devices;
    private List<DevicesAliasData> device_alias_detail;
	/**
	 * Zero and each DevicesData carry their own is_device_alias_created value, and the two are
	 * parcelled independently.
	 */
	private String is_device_alias_created="";


    public String getIs_device_alias_created() {
        return is_device_alias_created;
    }

    public void setIs_device_alias_created(String is_device_alias_created) {
        this.is_device_alias_created = is_device_alias_created;
    }

    public Zero() {
		devices= new ArrayList<>();
        device_alias_detail=new ArrayList<>();
	}

	public List<DevicesData> getdevices() {
		return devices;
	}
	
	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list are seen
	 * by this object and by the next writeToParcel.
	 */
	public void setdevices(List<DevicesData> devices)
	{
		this.devices= devices;		
	}

    public List<DevicesAliasData> getdevice_alias_detail() {
        return device_alias_detail;
    }

    public void setdevice_alias_detail(List<DevicesAliasData> device_alias_detail)
    {
        this.device_alias_detail= device_alias_detail;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeTypedList records the element count and then each element's own writeToParcel output,
	 * without any class names. That is why the reader must name DevicesData.CREATOR and
	 * DevicesAliasData.CREATOR explicitly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(devices);
        dest.writeTypedList(device_alias_detail);
        dest.writeString(is_device_alias_created);
		
	}
	/**
	 * The lists are created before reading because readTypedList fills the list it is given rather
	 * than returning a new one. The two lists and the flag are read in the order writeToParcel
	 * wrote them.
	 */
	public Zero(Parcel in) {
		devices= new ArrayList<>();
        device_alias_detail=new ArrayList<>();
		in.readTypedList(devices,DevicesData.CREATOR);
        in.readTypedList(device_alias_detail,DevicesAliasData.CREATOR);
		this.is_device_alias_created= in.readString();
	}
	
	public static Creator<Zero> CREATOR = new Creator<Zero>() {
		@Override
		public Zero createFromParcel(Parcel source) {
			return new Zero(source);
		}

		@Override
		public Zero[] newArray(int size) {
			return new Zero[size];
		}
	};

	

	public static class DevicesData implements Parcelable {

		/**
		 * This package-private devices field goes through writeParcelable, so a null value comes
		 * back as null after the round trip.
		 */
		devices devices;
		private String is_device_alias_created="";

		public DevicesData() {

		}

		public String getIs_device_alias_created() {
			return is_device_alias_created;
		}

		public void setIs_device_alias_created(String is_device_alias_created) {
			this.is_device_alias_created = is_device_alias_created;
		}

		public static Creator<DevicesData> CREATOR = new Creator<DevicesData>() {
			@Override
			public DevicesData createFromParcel(Parcel source) {
				return new DevicesData(source);
			}

			@Override
			public DevicesData[] newArray(int size) {
				return new DevicesData[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the devices object first, together with its class name, then this entry's flag
		 * string; the Parcel constructor must read them in that order.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(devices, flags);
			dest.writeString(is_device_alias_created);
		}

		/**
		 * Passes the devices class loader so that readParcelable can find devices.CREATOR from the
		 * class name that writeToParcel recorded.
		 */
		public DevicesData(Parcel in) {
			this.devices = in.readParcelable(devices.class.getClassLoader());
			this.is_device_alias_created= in.readString();
		}

		public devices getMdevices() {
			return devices;
		}

		public void setMdevices(devices devices) {
			this.devices = devices;
		}

	}


    public static class DevicesAliasData implements Parcelable {

        /**
         * This single devices value is the only thing an alias entry parcels.
         */
        devices owner_device_aliases;

        public DevicesAliasData() {

        }

        public static Creator<DevicesAliasData> CREATOR = new Creator<DevicesAliasData>() {
            @Override
            public DevicesAliasData createFromParcel(Parcel source) {
                return new DevicesAliasData(source);
            }

            @Override
            public DevicesAliasData[] newArray(int size) {
                return new DevicesAliasData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.owner_device_aliases, flags);
        }

        public DevicesAliasData(Parcel in) {
            this.owner_device_aliases = in.readParcelable(devices.class.getClassLoader());

        }

        public devices getOwner_device_aliases() {
            return owner_device_aliases;
        }

        public void setOwner_device_aliases(devices owner_device_aliases) {
            this.owner_device_aliases = owner_device_aliases;
        }

    }

    /**
     * Holds six strings describing one device, all empty by default; writeToParcel and the Parcel
     * constructor handle them in declaration order.
     */
    public static class devices implements Parcelable {

        private String device_id = "", device_name = "", device_password = "", device_photo = "",
                device_ieee = "", created_date = "";

        public devices() {

        }

        public devices(Parcel in) {
            this.device_id = in.readString();
            this.device_name = in.readString();
            this.device_password = in.readString();
            this.device_photo = in.readString();
            this.device_ieee = in.readString();
            this.created_date = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.device_id);
            dest.writeString(this.device_name);
            dest.writeString(this.device_password);
            dest.writeString(this.device_photo);
            dest.writeString(this.device_ieee);
            dest.writeString(this.created_date);
        }

        public static Creator<devices> CREATOR = new Creator<devices>() {
            @Override
            public devices createFromParcel(Parcel in) {
                return new devices(in);
            }

            @Override
            public devices[] newArray(int size) {
                return new devices[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getDevice_name() {
            return device_name;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public String getDevice_password() {
            return device_password;
        }

        public void setDevice_password(String device_password) {
            this.device_password = device_password;
        }

        public String getDevice_photo() {
            return device_photo;
        }

        public void setDevice_photo(String device_photo) {
            this.device_photo = device_photo;
        }

        public String getDevice_ieee() {
            return device_ieee;
        }

        public void setDevice_ieee(String device_ieee) {
            this.device_ieee = device_ieee;
        }

        public String getCreated_date() {
            return created_date;
        }

        public void setCreated_date(String created_date) {
            this.created_date = created_date;
        }

    }


	/**
	 * Wraps only a list of DevicesData, parcelled the same way as the first list in Zero:
	 * writeTypedList writes the count and the element payloads, and the Parcel constructor
	 * rebuilds them into a fresh list with DevicesData.CREATOR.
	 */
	public static class GradeDataList implements Parcelable {
		private List<DevicesData> devices;

		public GradeDataList() {
			devices = new ArrayList<>();
		}

		@Override
		public int describeContents() {
			return 0;
		}


		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(devices);
		}
		public GradeDataList(Parcel in) {
			devices = new ArrayList<>();
			in.readTypedList(devices,DevicesData.CREATOR);
		}

		public List<DevicesData> getDevices() {
			return devices;
		}

		public void setDevices(List<DevicesData> devices)
		{
			this.devices= devices;
		}

		public static Creator<GradeDataList> CREATOR = new Creator<GradeDataList>() {
			@Override
			public GradeDataList createFromParcel(Parcel source) {
				return new GradeDataList(source);
			}

			@Override
			public GradeDataList[] newArray(int size) {
				return new GradeDataList[size];
			}
		};
	}

}
