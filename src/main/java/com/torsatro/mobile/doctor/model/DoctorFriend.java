/*
 * Carries one doctor-friend record that can be built from JSON through parse or written to and
 * rebuilt from an Android Parcel. The Parcel constructor and writeToParcel must handle the eleven
 * fields in the same order. CREATOR is the hook Android uses to rebuild single instances and
 * arrays from a Parcel.
 */
package com.torsatro.mobile.doctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DoctorFriend implements Parcelable {
    public String accomplished;
    public String dclabel;
    public String departmentName;
    public String hospital;
    public String fromUserId;
    public String imageUrl;
    public String name;
    public int state;
    public String userId;
    public String userName;
    public String titleName;

    public DoctorFriend() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them: ten strings, with the int state
     * in eighth position. Reordering one side without the other shifts every later field and
     * mismatches string and int reads.
     */
    protected DoctorFriend(Parcel in) {
        accomplished = in.readString();
        dclabel = in.readString();
        departmentName = in.readString();
        hospital = in.readString();
        fromUserId = in.readString();
        imageUrl = in.readString();
        name = in.readString();
        state = in.readInt();
        userId = in.readString();
        userName = in.readString();
        titleName = in.readString();
    }

    /**
     * 0 declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(accomplished);
        parcel.writeString(dclabel);
        parcel.writeString(departmentName);
        parcel.writeString(hospital);
        parcel.writeString(fromUserId);
        parcel.writeString(imageUrl);
        parcel.writeString(name);
        parcel.writeInt(state);
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(titleName);
    }

    /**
     * Android looks up this public static field by name to unmarshal instances, so it must stay
     * named CREATOR.
     */
    public static final Creator<DoctorFriend> CREATOR = new Creator<DoctorFriend>() {
        @Override
        public DoctorFriend createFromParcel(Parcel in) {
            return new DoctorFriend(in);
        }

        @Override
        public DoctorFriend[] newArray(int size) {
            return new DoctorFriend[size];
        }
    };

    /**
     * Builds from JSON independently of the Parcel path. A null object yields an empty instance
     * with null strings and state 0.
     */
    public static DoctorFriend parse(final JSONObject jData) {
        DoctorFriend doctorFriend = new DoctorFriend();
        if (jData != null) {
            doctorFriend.accomplished = jData.optString("accomplished");
            doctorFriend.dclabel = jData.optString("dclabel");
            doctorFriend.departmentName = jData.optString("departmentName");
            doctorFriend.hospital = jData.optString("hospital");
            doctorFriend.fromUserId = jData.optString("fromUserId");
            doctorFriend.imageUrl =jData.optString("imageUrl");
            doctorFriend.name = jData.optString("name");
            doctorFriend.state = jData.optInt("state");
            doctorFriend.userId = jData.optString("userId");
            doctorFriend.userName = jData.optString("userName");
            doctorFriend.titleName = jData.optString("titleName");
        }
        return doctorFriend;
    }
}
