/*
 * Holds three relationship flags for one account, all set once in the constructor; there are no
 * setters, so a changed relation needs a new instance.
 */
package data;

/**
 * The signed-in user's relationship with another account, as friendships/show answers it.
 */
public class FriendStatus {
    private boolean is_private;
    private boolean isFollowing;
    private boolean isOutgoing_request;

    public FriendStatus(boolean is_private, boolean isFollowing, boolean isOutgoing_request) {
        this.is_private = is_private;
        this.isFollowing = isFollowing;
        this.isOutgoing_request = isOutgoing_request;
    }

    public boolean is_private() {
        return is_private;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isOutgoing_request() {
        return isOutgoing_request;
    }
}
