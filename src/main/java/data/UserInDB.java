/*
 * Parcelable pair of a user id and a picture URL, with getters only. Its sole constructor reads a
 * Parcel, so instances come from CREATOR, a subclass or same-package code that holds a Parcel.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as stored in the local database: the id and the profile picture.
 */
public class UserInDB implements Parcelable {
    public static final Creator<UserInDB> CREATOR = new Creator<UserInDB>() {
        @Override
        public UserInDB createFromParcel(Parcel in) {
            return new UserInDB(in);
        }

        @Override
        public UserInDB[] newArray(int size) {
            return new UserInDB[size];
        }
    };

    private String userId;
    private String profilePic;

    /**
     * Reads the two strings in the order writeToParcel writes them.
     */
    protected UserInDB(Parcel in) {
        userId = in.readString();
        profilePic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(profilePic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserId() {
        return userId;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
