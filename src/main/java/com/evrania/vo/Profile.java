/*
 * Models a profile as a result string, a message string and a usersData object that wraps one
 * OwnerDevicesAlias record of personal and device fields. All three classes implement Parcelable:
 * each writes its fields in a fixed order in writeToParcel and reads them back in the same order
 * in a Parcel constructor reached through its static CREATOR. Profile writes usersData with
 * writeParcelable, and usersData in turn writes OwnerDevicesAlias the same way, so a single write
 * walks the whole nesting. All stored values are plain strings, and no field is parsed or checked
 * anywhere in these classes.
 */
package com.evrania.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile implements Parcelable {
    private String result = "";
    private String msg = "";
    private usersData data;
    /**
     * A new Profile already holds a usersData, and that usersData holds an empty
     * OwnerDevicesAlias, so getData().getOwner_device_aliases() is non-null on a fresh object.
     */
    public Profile() {
        data = new usersData();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The nested object goes first, followed by result and msg; the Parcel constructor reads
        // data, result, msg in that order.
        out.writeParcelable(data, flags);
        out.writeString(result);
        out.writeString(msg);

    }

    public static Creator<Profile> CREATOR = new Creator<Profile>() {
        public Profile[] newArray(int size) {
            return new Profile[size];
        }

        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }
    };

    public Profile(Parcel in) {
        // readParcelable uses the given class loader to find the class recorded in the parcel when
        // it rebuilds the nested object.
        data = in.readParcelable(usersData.class.getClassLoader());
        result = in.readString();
        msg = in.readString();
    }

    /**
     * Wrapper around a single OwnerDevicesAlias; it adds no fields of its own.
     */
    public static class usersData implements Parcelable {
        private OwnerDevicesAlias owner_device_aliases;

        public usersData() {

            owner_device_aliases = new Profile.OwnerDevicesAlias();
        }

        public OwnerDevicesAlias getOwner_device_aliases() {
            return owner_device_aliases;
        }

        public void setOwner_device_aliases(OwnerDevicesAlias owner_device_aliases) {
            this.owner_device_aliases = owner_device_aliases;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The alias is written as a nested Parcelable, so its full string list travels inside
            // this record.
            out.writeParcelable(owner_device_aliases, flags);
        }

        public static Creator<usersData> CREATOR = new Creator<usersData>() {
            public usersData[] newArray(int size) {
                return new usersData[size];
            }

            public usersData createFromParcel(Parcel in) {
                return new usersData(in);
            }
        };

        public usersData(Parcel in) {
            // Reads back the alias written by writeToParcel above, using its class loader.
            owner_device_aliases = in.readParcelable(OwnerDevicesAlias.class.getClassLoader());
        }
    }

    /**
     * Flat record of twenty string fields, each starting as an empty string; a Parcel read
     * replaces each one with whatever was written, null included.
     */
    public static class OwnerDevicesAlias implements Parcelable {
        private String name = "";
        private String users_id = "";
        private String contact_no = "";
        private String email = "";
        private String devices_id = "";
        private String device_type = "";
        private String height = "";
        private String weight = "";
        private String height_type = "";
        private String weight_type = "";
        /**
         * email_address and email are separate fields with their own accessors and parcel slots;
         * setting one does not change the other.
         */
        private String email_address = "";
        private String dob = "";
        /**
         * bloodgroup and blood_group are likewise separate: getBloodGroup and setBloodGroup use
         * bloodgroup, while getBlood_Group and setBlood_Group use blood_group.
         */
        private String bloodgroup = "";
        private String blood_group = "";
        private String medical_history = "";
        private String allorgic_to = "";
        private String gender = "";
        private String id = "";
        private String user_photo = "";
        private String created_date = "";


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }



        public String getBloodGroup() {
            return bloodgroup;
        }

        public void setBloodGroup(String bloodgroup) {
            this.bloodgroup = bloodgroup;
        }

        public String getMedical_history() {
            return medical_history;
        }

        public void setMedical_history(String medical_history) {
            this.medical_history = medical_history;
        }

        public String getAllorgic_to() {
            return allorgic_to;
        }

        public void setAllorgic_to(String allorgic_to) {
            this.allorgic_to = allorgic_to;
        }

        public String getBlood_Group() {
            return blood_group;
        }

        public void setBlood_Group(String blood_group) {
            this.blood_group = blood_group;
        }

        public String getEmail_address() {
            return email_address;
        }

        public void setEmail_address(String email_address) {
            this.email_address = email_address;
        }


        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getDob() {
            return dob;
        }

        public void setDob(String dob) {
            this.dob = dob;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        /**
         * The contact_number accessors read and write the contact_no field.
         */
        public String getContact_number() {
            return contact_no;
        }

        public void setContact_number(String contact_no) {
            this.contact_no = contact_no;
        }

        public String getUser_photo() {
            return user_photo;
        }

        public void setUser_photo(String user_photo) {
            this.user_photo = user_photo;
        }

        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getWeightType() {
            return weight_type;
        }

        public void setWeightType(String weight_type) {
            this.weight_type = weight_type;
        }

        /**
         * getHeight_type and setHeightType both act on height_type.
         */
        public String getHeight_type() {
            return height_type;
        }

        public void setHeightType(String height_type) {
            this.height_type = height_type;
        }

        public String getDevicesId() {
            return devices_id;
        }

        public void setDevicesId(String devices_id) {
            this.devices_id = devices_id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCreated_date() {
            return created_date;
        }

        public void setCreated_date(String created_date) {
            this.created_date = created_date;
        }

        public String getUserId() {
            return users_id;
        }

        public void setUserId(String users_id) {
            this.users_id = users_id;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The twenty strings are written in an order that differs from the field declarations;
            // the Parcel constructor reads the same sequence, so a field added or moved here must
            // be added or moved at the same position there.
            out.writeString(device_type);
            out.writeString(name);
            out.writeString(gender);
            out.writeString(bloodgroup);
            out.writeString(medical_history);
            out.writeString(allorgic_to);
            out.writeString(blood_group);
            out.writeString(height);
            out.writeString(height_type);
            out.writeString(weight);
            out.writeString(weight_type);
            out.writeString(email_address);
            out.writeString(email);
            out.writeString(dob);
            out.writeString(users_id);
            out.writeString(devices_id);
            out.writeString(created_date);
            out.writeString(id);
            out.writeString(user_photo);
            out.writeString(contact_no);

        }

        public static Creator<OwnerDevicesAlias> CREATOR = new Creator<OwnerDevicesAlias>() {
            public OwnerDevicesAlias[] newArray(int size) {
                return new OwnerDevicesAlias[size];
            }

            public OwnerDevicesAlias createFromParcel(Parcel in) {
                return new OwnerDevicesAlias(in);
            }
        };

        /**
         * Each readString takes the next string in the order of writeToParcel; for example, the
         * third string read is gender because gender is the third written.
         */
        public OwnerDevicesAlias(Parcel in) {
            device_type = in.readString();
            name = in.readString();
            gender = in.readString();
            bloodgroup = in.readString();
            medical_history = in.readString();
            allorgic_to = in.readString();
            blood_group = in.readString();
            height = in.readString();
            height_type = in.readString();
            weight = in.readString();
            weight_type = in.readString();
            email_address = in.readString();
            email = in.readString();
            dob = in.readString();
            users_id = in.readString();
            devices_id = in.readString();
            created_date= in.readString();
            id= in.readString();
            user_photo= in.readString();
            contact_no = in.readString();

        }

        /**
         * Used by usersData's no-arg constructor; all twenty fields keep their empty-string
         * defaults.
         */
        public OwnerDevicesAlias() {
        }

    }

    /**
     * getData and setData act on the same data field as getdata and setdata further down.
     */
    public usersData getData() {
        return data;
    }

    public void setData(usersData data) {
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Same field as getData; the two getters always return the same object.
     */
    public usersData getdata() {
        return data;
    }

    public void setdata(usersData data) {
        this.data = data;
    }

}
