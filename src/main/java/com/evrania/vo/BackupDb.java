/*
 * Parcelable container for three count values, held as strings, and a list of ClientData records
 * with a uid, first name and last name. Both classes write their fields to a parcel and read them
 * back in the same order. Each exposes a CREATOR the framework uses to rebuild it, and the outer
 * class hands its list to ClientData.CREATOR through the typed-list calls.
 */
package com.evrania.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BackupDb implements Parcelable {

    private String mediaCount;
    private String noteCount;
    private String clientCount;

    private List<ClientData> clientData;

    /**
     * Starts with an empty list so callers can add records without a null check; the counts stay
     * null until set.
     */
    public BackupDb(){
        clientData = new ArrayList<ClientData>();
    }

    public BackupDb(Parcel in) {
        mediaCount = in.readString();
        noteCount = in.readString();
        clientCount = in.readString();
        // Must match writeToParcel: three strings, then the typed list. A list written as null
        // comes back as null, because writeTypedList marks it with -1.
        clientData = in.createTypedArrayList(ClientData.CREATOR);
    }

    public String getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(String mediaCount) {
        this.mediaCount = mediaCount;
    }

    public String getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(String noteCount) {
        this.noteCount = noteCount;
    }

    public String getClientCount() {
        return clientCount;
    }

    public void setClientCount(String clientCount) {
        this.clientCount = clientCount;
    }

    public List<ClientData> getClientData() {
        return clientData;
    }

    public void setClientData(List<ClientData> clientData) {
        this.clientData = clientData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaCount);
        dest.writeString(noteCount);
        dest.writeString(clientCount);
        // Each element is written through its own writeToParcel without a class name, which is why
        // reading needs ClientData.CREATOR.
        dest.writeTypedList(clientData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BackupDb> CREATOR = new Parcelable.Creator<BackupDb>() {
        public BackupDb createFromParcel(Parcel in) {
            return new BackupDb(in);
        }

        public BackupDb[] newArray(int size) {
            return new BackupDb[size];
        }
    };

    /**
     * The only constructor takes a Parcel, and it reads fields in the order uid, first name, last
     * name, matching writeToParcel.
     */
    public static class ClientData implements Parcelable {
        private String uid;
        private String FirstName;
        private String LastName;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getFirstName() {
            return FirstName;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public ClientData(Parcel in) {
            uid = in.readString();
            FirstName = in.readString();
            LastName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(FirstName);
            dest.writeString(LastName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static Parcelable.Creator<ClientData> CREATOR = new Parcelable.Creator<ClientData>() {
            public ClientData[] newArray(int size) {
                return new ClientData[size];
            }

            @Override
            public ClientData createFromParcel(Parcel source) {
                return new ClientData(source);
            }
        };
    }
}
