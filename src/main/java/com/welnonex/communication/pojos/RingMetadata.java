/*
 * Carries a ring's identity, titles, status, sharing state and permission settings as received
 * from JSON, and moves them across Android Parcels. readFromParcel and writeToParcel handle the
 * same sixteen fields in the same order, and the subclass RingInfo calls both before adding its
 * own fields. The two nested enums map the numeric status and sharingstatus fields to named
 * values, and the title helpers choose between the public and private titles.
 */
package com.welnonex.communication.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Ring metadata - id, title and such.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RingMetadata extends Pojo implements Parcelable {
    /**
     * Several of these constants share the same numbers, for example 1 means both can-edit and
     * only-admin, so a stored value only has meaning against the field it is compared with.
     */
    public static final int SHARE_WITH_NONE = 2;
    public static final int SHARE_WITH_OTHER_MEMBERS = 3;
    public static int NOT_WAS_SHARE_WITH_ALL = 0;
    public static int WAS_SHARE_WITH_ALL = 1;
    public static int USER_IN_RING = 0;
    public static int NOT_IN_RING = 1;

    public static int EDIT_PERMISSION_CAN_EDIT = 1;
    public static int EDIT_PERMISSION_CANNOT_EDIT = 2;

    public static int SETTINGS_PERMISSION_CAN_CHANGE = 1;
    public static int SETTINGS_PERMISSION_CANNOT_CHANGE = 2;

    public static int RING_SETTINGS_EDIT_ONLY_ADMIN = 1;
    public static int RING_SETTINGS_EDIT_EVERYONE = 2;
    public static int RING_SETTINGS_SHARE_ONLY_ADMIN = 1;
    public static int RING_SETTINGS_SHARE_EVERYONE = 2;
    public static int SETTING_NOT_SET = 0;


    /**
     * the ring's id
     */
    public int id;

    /**
     * the ring's public title
     */
    public String title;

    /**
     * the ring's private title
     */
    public String privatetitle;

    public int usedbynum;

    /**
     * the last time the ring data was updated
     */
    public long lastupdate;

    public int sharePermission;

    /**
     * the ring has been shared with all its contacts? 0=not ; 1=true;
     */
    public int wassharedwithall;

    public int canshare;

    /**
     * the status of the ring, according to RingStatus
     */
    public int status;

    /**
     * the sharing status of the ring, according to RingSharingStatus
     */
    public int sharingstatus;

    /**
     * The ringify notes of the ring.
     */
    public String ringifynote;

    /**
     * the editPermission of the ring, according to the const fields
     */
    public int editPermission;
    /**
     * the settingsPermission of the ring, according to the const fields
     */
    public int settingsPermission;
    /**
     * the ringSharePermission of the ring, according to the const fields
     */
    public int ringSharePermission;
    /**
     * the ringEditPermission of the ring, according to the const fields
     */
    public int ringEditPermission;
    /**
     * the sharelink of the ring
     */
    public String sharelink;

    /**
     * Empty constructor
     */
    public RingMetadata() {
        // do nothing
    }

    /**
     * True only for status ALIVE (0) or PREVIEW (6); every other status number, including ones
     * with no constant, gives false.
     */
    public boolean shouldGetRingInfo() {
        return (status == RingStatus.ALIVE.asNumber() || status == RingStatus.PREVIEW.asNumber());
    }

    /**
     * Parcel construction. Invoked when reconstructing an object from a parcel.
     *
     * @param in - the parcel to be read
     */
    protected
    RingMetadata(Parcel in) {
        // Delegates to readFromParcel so the subclass can reuse the same field order from its own
        // parcel constructor.
        this.readFromParcel(in);
    }
    /**
     * Reads sixteen fields in the exact order writeToParcel writes them; reordering, adding or
     * dropping a field on one side only shifts every later value and misreads the rest of the
     * parcel.
     */
    public void readFromParcel(Parcel in){
        id = in.readInt();
        lastupdate = in.readLong();
        title = in.readString();
        privatetitle = in.readString();
        canshare = in.readInt();
        status = in.readInt();
        sharingstatus = in.readInt();
        ringifynote = in.readString();
        sharelink = in.readString();
        usedbynum = in.readInt();
        wassharedwithall = in.readInt();
        sharePermission = in.readInt();
        editPermission = in.readInt();
        settingsPermission = in.readInt();
        ringEditPermission = in.readInt();
        ringSharePermission = in.readInt();
    }

    /**
     * Must stay in step with readFromParcel; RingInfo appends its own fields after these, so these
     * come first in the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(lastupdate);
        dest.writeString(title);
        dest.writeString(privatetitle);
        dest.writeInt(canshare);
        dest.writeInt(status);
        dest.writeInt(sharingstatus);
        dest.writeString(ringifynote);
        dest.writeString(sharelink);
        dest.writeInt(usedbynum);
        dest.writeInt(wassharedwithall);
        dest.writeInt(sharePermission);
        dest.writeInt(editPermission);
        dest.writeInt(settingsPermission);
        dest.writeInt(ringEditPermission);
        dest.writeInt(ringSharePermission);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * An enumeration of the possible ring sharing statuses.
     */
    public enum RingSharingStatus {

        /**
         * Each constant keeps its numeric id, the value stored in the sharingstatus field.
         */
        PRIVATE_RING(0),
        RING_SHARED_WITH_USER(1),
        RING_SHARED_BY_THE_USER(2),
        CUR(3),
        PUBLIC(4),
        EMPTY(5);

        private int _sharingStatusId;

        RingSharingStatus(int sharingStatusId) {
            _sharingStatusId = sharingStatusId;
        }

        /**
         * Maps a stored number back to its constant through the switch; any number outside 0 to 5
         * gives null.
         */
        public static RingSharingStatus getSharingStatus(int sharingStatusId) {
            RingSharingStatus retVal = null;
            switch (sharingStatusId) {
                case 0:
                    retVal = PRIVATE_RING;
                    break;
                case 1:
                    retVal = RING_SHARED_WITH_USER;
                    break;
                case 2:
                    retVal = RING_SHARED_BY_THE_USER;
                    break;
                case 3:
                    retVal = CUR;
                    break;
                case 4:
                    retVal = PUBLIC;
                    break;
                case 5:
                    retVal = EMPTY;
                    break;
            }
            return retVal;
        }

        public int getStatusId() {
            return _sharingStatusId;
        }

    }

    /**
     * An enumeration of the possible ring statuses.
     */
    public enum RingStatus {

        /**
         * No status uses the number 5, so PREVIEW is 6 rather than following on from
         * PROCESSING_FAILED.
         */
        ALIVE(0),
        DELETED(1),
        BEING_LOADED(2),
        BEING_RINGIFIED(3),
        PROCESSING_FAILED(4),
        PREVIEW(6),
        PENDING_EMAIL_VERIFICATION(7);

        /**
         * Returns null for 5, negative numbers and anything above 7, since only the listed ids
         * have a case.
         */
        public static RingStatus getStatus(int statusId) {
            RingStatus retVal = null;
            switch (statusId) {
                case 0:
                    retVal = ALIVE;
                    break;
                case 1:
                    retVal = DELETED;
                    break;
                case 2:
                    retVal = BEING_LOADED;
                    break;
                case 3:
                    retVal = BEING_RINGIFIED;
                    break;
                case 4:
                    retVal = PROCESSING_FAILED;
                    break;
                case 6:
                    retVal = PREVIEW;
                    break;
                case 7:
                    retVal = PENDING_EMAIL_VERIFICATION;
                    break;
            }
            return retVal;
        }

        private int _statusId;

        RingStatus(int statusId) {
            _statusId = statusId;
        }

        /**
         * The number stored in the status field, used by shouldGetRingInfo to compare without
         * converting the field back to a constant.
         */
        public int asNumber() {
            return _statusId;
        }
    }

    /**
     * Lets Android rebuild a RingMetadata from a parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<RingMetadata> CREATOR = new Parcelable.Creator<RingMetadata>() {
        @Override
        public RingMetadata createFromParcel(Parcel in) {
            return new RingMetadata(in);
        }

        @Override
        public RingMetadata[] newArray(int size) {
            return new RingMetadata[size];
        }
    };

    public String getRignifyNotes(){
        return ringifynote;
    }

    /**
     * Prefers the private title: with privatetitle empty and title Family it returns Family; with
     * privatetitle Home it returns Home whatever title holds.
     */
    public String getTitleForUser() {
		return (privatetitle == null  || privatetitle.equals("")) ? title : privatetitle;
	}

    /**
     * The reverse preference of getTitleForUser: the public title unless it is null or empty, then
     * the private one, which may itself be null.
     */
    public String getPublicName() {
        return (title==null || title.equals("")) ? privatetitle : title;
    }

    @Override
	public String toString() {
		// Names the status and sharing status by looking up their constants from the stored
		// numbers.
		return "Ring " + id + " - " + title + " " + RingStatus.getStatus(status).name() + " " + RingSharingStatus.getSharingStatus(sharingstatus).name();
	}
}
