/*
 * Holds a contact record that Android can pass between components as a Parcel and sort by its
 * index field. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order, and that order differs from the declaration order. A new field must go in at the same
 * spot in both.
 */
package com.dalberix.client.launcher.controller.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactsInfo implements Parcelable, Comparable<ContactsInfo> {
    public String ContactsId;
    public String Avatar;
    public String Address;
    public String Name;
    public String Mobiles;
    public String FenceNum;
    public String NickName;
    public String Lat;
    public String Lng;
    public String LastHeartbeat;
    public String Online;
    public String Alert;
    public String GalleryNum;
    public String SosNum;
    public String CallNum;
    public String IsArea;
    public String UserId;
    /**
     * Defaults to -1. It is the only field written as an int and the only one used for ordering.
     */
    public int index = -1;
    public String RealName;
    public String Photo;
    public String Account;
    public String Imei;

    public ContactsInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every later
     * string into the wrong field.
     */
    protected ContactsInfo(Parcel in) {
        ContactsId = in.readString();
        Avatar = in.readString();
        Name = in.readString();
        Mobiles = in.readString();
        FenceNum = in.readString();
        UserId = in.readString();
        Account = in.readString();
        NickName = in.readString();
        RealName = in.readString();
        Photo = in.readString();
        Online = in.readString();
        Lng = in.readString();
        Lat = in.readString();
        Address = in.readString();
        LastHeartbeat = in.readString();
        Alert = in.readString();
        CallNum = in.readString();
        SosNum = in.readString();
        GalleryNum = in.readString();
        IsArea = in.readString();
        Imei = in.readString();
        index = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<ContactsInfo> CREATOR = new Creator<ContactsInfo>() {
        @Override
        public ContactsInfo createFromParcel(Parcel in) {
            return new ContactsInfo(in);
        }

        @Override
        public ContactsInfo[] newArray(int size) {
            return new ContactsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ContactsId);
        dest.writeString(Avatar);
        dest.writeString(Name);
        dest.writeString(Mobiles);
        dest.writeString(FenceNum);
        dest.writeString(UserId);
        dest.writeString(Account);
        dest.writeString(NickName);
        dest.writeString(RealName);
        dest.writeString(Photo);
        dest.writeString(Online);
        dest.writeString(Lng);
        dest.writeString(Lat);
        dest.writeString(Address);
        dest.writeString(LastHeartbeat);
        dest.writeString(Alert);
        dest.writeString(CallNum);
        dest.writeString(SosNum);
        dest.writeString(GalleryNum);
        dest.writeString(IsArea);
        dest.writeString(Imei);
        dest.writeInt(index);
    }

    @Override
    public int compareTo(ContactsInfo another) {
        // Sorts by descending index: with a.index 1 and b.index 3, a.compareTo(b) is 3 - 1 = 2, so
        // b comes first.
        return another.index - index;
    }
}
