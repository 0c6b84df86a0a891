/*
 * Mutable account record that is also passed between screens as a Parcelable, so writeToParcel and
 * the Parcel constructor must write and read the same fields in the same order. Counts default to
 * "0" and flags to false until the setters fill them.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Instagram account as the lists and analyses use it: ids, names, picture, the like count of
 * the like analyses, the relationship flags and the profile counts.
 */
public class InstagramUser implements Parcelable {
    /**
     * Required by Parcelable to rebuild users, and arrays of users, from a Parcel.
     */
    public static final Creator<InstagramUser> CREATOR = new Creator<InstagramUser>() {
        @Override
        public InstagramUser createFromParcel(Parcel in) {
            return new InstagramUser(in);
        }

        @Override
        public InstagramUser[] newArray(int size) {
            return new InstagramUser[size];
        }
    };

    private String userId;
    private String userName;
    private String userFullName;
    private String profilePicture;
    /**
     * Starts at 0 and is parcelled as a plain int.
     */
    private Integer like_count = 0;
    private boolean isNew = false;
    private boolean isCheckedRelationBefore = false;
    private boolean isFollowing = false;
    private boolean outgoing_request = false;
    private boolean incoming_request = false;
    private boolean isPrivate = false;
    private boolean isRequested = false;
    /**
     * The profile counts are kept as strings, "0" by default; they are never parsed here and are
     * shown as text.
     */
    private String followByCount = "0";
    private String followsCount = "0";
    private String mediaCount = "0";

    /**
     * Empty user, to be filled through the setters.
     */
    public InstagramUser() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; changing one side without the other
     * shifts every later field.
     */
    protected InstagramUser(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        userFullName = in.readString();
        profilePicture = in.readString();
        like_count = in.readInt();
        // The seven flags travel as one boolean array; readBooleanArray throws when the stored
        // length differs from this array's length, so both sides must keep exactly seven entries
        // in this order.
        boolean[] flags = new boolean[7];
        in.readBooleanArray(flags);
        isNew = flags[0];
        isCheckedRelationBefore = flags[1];
        isFollowing = flags[2];
        outgoing_request = flags[3];
        incoming_request = flags[4];
        isPrivate = flags[5];
        isRequested = flags[6];
        followByCount = in.readString();
        followsCount = in.readString();
        mediaCount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userFullName);
        dest.writeString(profilePicture);
        dest.writeInt(like_count);
        // The flag order must match the indexes read back in the Parcel constructor: index 0 is
        // isNew and index 6 is isRequested.
        dest.writeBooleanArray(new boolean[]{isNew, isCheckedRelationBefore, isFollowing,
                outgoing_request, incoming_request, isPrivate, isRequested});
        dest.writeString(followByCount);
        dest.writeString(followsCount);
        dest.writeString(mediaCount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public Integer getLike_count() {
        return like_count;
    }

    public void setLike_count(Integer like_count) {
        this.like_count = like_count;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isCheckedRelationBefore() {
        return isCheckedRelationBefore;
    }

    public void setIsCheckedRelationBefore(boolean isCheckedRelationBefore) {
        this.isCheckedRelationBefore = isCheckedRelationBefore;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public boolean isOutgoing_request() {
        return outgoing_request;
    }

    public void setOutgoing_request(boolean outgoing_request) {
        this.outgoing_request = outgoing_request;
    }

    public boolean isIncoming_request() {
        return incoming_request;
    }

    public void setIncoming_request(boolean incoming_request) {
        this.incoming_request = incoming_request;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setIsRequested(boolean isRequested) {
        this.isRequested = isRequested;
    }

    public String getFollowByCount() {
        return followByCount;
    }

    public void setFollowByCount(String followByCount) {
        this.followByCount = followByCount;
    }

    public String getFollowsCount() {
        return followsCount;
    }

    public void setFollowsCount(String followsCount) {
        this.followsCount = followsCount;
    }

    public String getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(String mediaCount) {
        this.mediaCount = mediaCount;
    }
}
