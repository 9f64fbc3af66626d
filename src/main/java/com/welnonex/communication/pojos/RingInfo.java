/*
 * Extends the ring metadata with the ring's entries, users, image count, direction, info text and
 * list modes, read from JSON with unknown keys ignored, and carries part of that data through an
 * Android Parcel.
 */
package com.welnonex.communication.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A full ring info.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RingInfo extends RingMetadata implements Parcelable {
    public String usersListmode;
    public String listmode;
    /**
     * an array of ring entry data
     */
    @JsonProperty("entities")
    public RingEntry[] ringentries;
    public int imagesnum;
    public int direction;
    public EntityUser[] users;
    public String info;
    public boolean generatecallerid;
    public static final String FULL = "full";

    /**
     * Empty constructor
     */
    public RingInfo() {
        // do nothing
    }

    /**
     * Parcel construction. Invoked when reconstructing an object from a parcel.
     *
     * @param in - the parcel to be read
     */
    private RingInfo(Parcel in) {
        // Reads the parent fields first, in the order writeToParcel writes them, then the four own
        // fields. Only imagesnum, direction, info and listmode cross a parcel, so entries, users,
        // usersListmode and generatecallerid come back at their defaults.
        super.readFromParcel(in);
        imagesnum = in.readInt();
        direction = in.readInt();
        info = in.readString();
        listmode = in.readString();
    }

    /**
     * Writes in the exact order the parcel constructor reads, so changing one side without the
     * other shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // write super-attributes
        super.writeToParcel(dest, flags);

        // write ring-info attributes
        dest.writeInt(imagesnum);
        dest.writeInt(direction);
        dest.writeString(info);
        dest.writeString(listmode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RingInfo> CREATOR = new Parcelable.Creator<RingInfo>() {
        @Override
        public RingInfo createFromParcel(Parcel in) {
            return new RingInfo(in);
        }

        @Override
        public RingInfo[] newArray(int size) {
            return new RingInfo[size];
        }
    };

    @Override
    public String toString() {
        // Shows the entry count, or ? when no entries were loaded.
        return "Ring " + id + " - " + title + " " + RingMetadata.RingStatus.getStatus(status).name() + " " + RingMetadata.RingSharingStatus.getSharingStatus(sharingstatus).name() + "(" + (ringentries != null ? ringentries.length : "?") + " contacts)";
    }
}
