/*
 * Keeps one shared, lazily created instance holding six lists of InstagramUser, which callers
 * reach through getInstance. BuildInstance replaces that shared instance with one wrapping the
 * given lists, setInstanceNull drops it, and isNull reports whether none exists. getInstance
 * builds an instance with six empty lists only when none exists, so calling it after
 * setInstanceNull yields fresh empty lists. Lists are stored and returned by reference, not
 * copied.
 */
package data;

import java.util.ArrayList;

import utility.MyLog;

public class RelationShipData {

    private ArrayList<InstagramUser> gained_follower;
    private ArrayList<InstagramUser> gained_following;
    private ArrayList<InstagramUser> lost_follower;

    private ArrayList<InstagramUser> fans;
    private ArrayList<InstagramUser> non_followers;
    private ArrayList<InstagramUser> mutual;

    /**
     * Shared by every static method; null until getInstance or BuildInstance first runs, and again
     * after setInstanceNull.
     */
    private static RelationShipData _Instance;

    public static RelationShipData getInstance() {

        // The first call allocates six empty lists; later calls return the same object until
        // BuildInstance or setInstanceNull replaces it.
        if (_Instance == null) {
            _Instance = new RelationShipData();
            MyLog.d(";rel", "_Instance -- " + _Instance);
        }

        return _Instance;

    }

    /**
     * Constructors are public, so objects made with new are separate from the shared instance that
     * getInstance returns.
     */
    public RelationShipData() {

        gained_follower = new ArrayList<>();
        gained_following = new ArrayList<>();
        lost_follower = new ArrayList<>();
        fans = new ArrayList<>();
        non_followers = new ArrayList<>();
        mutual = new ArrayList<>();

    }

    public static void BuildInstance(ArrayList<InstagramUser> gained_follower, ArrayList<InstagramUser> gained_following, ArrayList<InstagramUser> lost_follower, ArrayList<InstagramUser> fans, ArrayList<InstagramUser> non_followers, ArrayList<InstagramUser> mutual) {
        // Callers still holding an earlier getInstance result keep the old object and do not see
        // the new lists.
        _Instance = new RelationShipData(gained_follower, gained_following, lost_follower, fans, non_followers, mutual);
    }

    public RelationShipData(ArrayList<InstagramUser> gained_follower, ArrayList<InstagramUser> gained_following, ArrayList<InstagramUser> lost_follower, ArrayList<InstagramUser> fans, ArrayList<InstagramUser> non_followers, ArrayList<InstagramUser> mutual) {
        this.gained_follower = gained_follower;
        this.gained_following = gained_following;
        this.lost_follower = lost_follower;
        this.fans = fans;
        this.non_followers = non_followers;
        this.mutual = mutual;
    }

    public ArrayList<InstagramUser> getGained_follower() {
        return gained_follower;
    }

    public void setGained_follower(ArrayList<InstagramUser> gained_follower) {
        this.gained_follower = gained_follower;
    }

    public ArrayList<InstagramUser> getGained_following() {
        return gained_following;
    }

    public void setGained_following(ArrayList<InstagramUser> gained_following) {
        this.gained_following = gained_following;
    }

    public ArrayList<InstagramUser> getLost_follower() {
        return lost_follower;
    }

    public void setLost_follower(ArrayList<InstagramUser> lost_follower) {
        this.lost_follower = lost_follower;
    }

    public ArrayList<InstagramUser> getFans() {
        return fans;
    }

    public void setFans(ArrayList<InstagramUser> fans) {
        this.fans = fans;
    }

    public ArrayList<InstagramUser> getNon_followers() {
        return non_followers;
    }

    public void setNon_followers(ArrayList<InstagramUser> non_followers) {
        this.non_followers = non_followers;
    }

    public ArrayList<InstagramUser> getMutual() {
        return mutual;
    }

    public void setMutual(ArrayList<InstagramUser> mutual) {
        this.mutual = mutual;
    }

    public static void setInstanceNull() {
        _Instance = null;
    }

    /**
     * Unlike getInstance, this check never creates an instance.
     */
    public static boolean isNull() {

        MyLog.d(";rel", "RelationShipData.isNull() in  " + (_Instance == null));
        return _Instance == null;
    }
}
