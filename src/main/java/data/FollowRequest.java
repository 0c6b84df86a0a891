/*
 * Carries the four string fields of a follow request and implements Parcelable so Android can pass
 * an instance between components. writeToParcel and the Parcel constructor work as a pair and must
 * keep the same field order.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowRequest implements Parcelable {
    /**
     * Android looks up this static CREATOR to rebuild objects from a Parcel; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<FollowRequest> CREATOR = new Creator<FollowRequest>() {
        @Override
        public FollowRequest createFromParcel(Parcel in) {
            return new FollowRequest(in);
        }

        @Override
        public FollowRequest[] newArray(int size) {
            return new FollowRequest[size];
        }
    };
    private String male;
    private String caption;
    private String req_id;
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getMale() {
        return male;
    }

    public void setMale(String male) {
        this.male = male;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field in one method but not the other shifts every later value.
     */
    protected FollowRequest(Parcel in) {
        male = in.readString();
        caption = in.readString();
        req_id = in.readString();
        userId = in.readString();
    }

    public FollowRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(male);
        dest.writeString(caption);
        dest.writeString(req_id);
        dest.writeString(userId);
    }
}
