/*
 * Bundles nine lists of InstagramUser, an isFirsTime flag and a FollowAnalyzer.FollowHandler into
 * one object so they travel together as a single value. The only constructor takes every value and
 * replaces the empty lists the field initializers create, so those initial lists are discarded as
 * soon as it runs. Getters and setters hand out and store the list references themselves with no
 * copying. A caller that mutates a returned list therefore changes the list this holder keeps, and
 * any other object sharing that list.
 */
package data;

import java.util.ArrayList;

import utility.FollowAnalyzer;

public class OptionArrayListHolder {

    /**
     * Field initializers run before the constructor body, which then overwrites each of these
     * lists; passing null to the constructor leaves that field null, not empty.
     */
    ArrayList<InstagramUser> fans = new ArrayList<>();
    ArrayList<InstagramUser> nonFollowers = new ArrayList<>();
    ArrayList<InstagramUser> mutual = new ArrayList<>();
    ArrayList<InstagramUser> gainedFollowers = new ArrayList<>();
    ArrayList<InstagramUser> newGainedFollowers = new ArrayList<>();
    ArrayList<InstagramUser> gainedFollowing = new ArrayList<>();
    ArrayList<InstagramUser> newGainedFollowing = new ArrayList<>();
    ArrayList<InstagramUser> lostFollower = new ArrayList<>();
    ArrayList<InstagramUser> newLostFollower = new ArrayList<>();
    /**
     * Read through isFirsTime() and changed through setIsFirsTime; the true default is overwritten
     * by the constructor's argument.
     */
    boolean isFirsTime = true;
    /**
     * Stored and returned as given; this class never calls it.
     */
    FollowAnalyzer.FollowHandler handler;

    /**
     * Argument order must match the parameter list exactly; all nine list parameters share one
     * type, so swapping two of them compiles without any error.
     */
    public OptionArrayListHolder(ArrayList<InstagramUser> fans, ArrayList<InstagramUser> nonFollowers, ArrayList<InstagramUser> mutual, ArrayList<InstagramUser> gainedFollowers, ArrayList<InstagramUser> newGainedFollowers, ArrayList<InstagramUser> gainedFollowing, ArrayList<InstagramUser> newGainedFollowing, ArrayList<InstagramUser> lostFollower, ArrayList<InstagramUser> newLostFollower, boolean isFirsTime, FollowAnalyzer.FollowHandler handler) {
        this.fans = fans;
        this.nonFollowers = nonFollowers;
        this.mutual = mutual;
        this.gainedFollowers = gainedFollowers;
        this.newGainedFollowers = newGainedFollowers;
        this.gainedFollowing = gainedFollowing;
        this.newGainedFollowing = newGainedFollowing;
        this.lostFollower = lostFollower;
        this.newLostFollower = newLostFollower;
        this.isFirsTime = isFirsTime;
        this.handler = handler;
    }

    /**
     * Returns the stored reference itself, so changes made through it are visible to everything
     * holding this object.
     */
    public ArrayList<InstagramUser> getFans() {
        return fans;
    }

    public void setFans(ArrayList<InstagramUser> fans) {
        this.fans = fans;
    }

    public ArrayList<InstagramUser> getNonFollowers() {
        return nonFollowers;
    }

    public void setNonFollowers(ArrayList<InstagramUser> nonFollowers) {
        this.nonFollowers = nonFollowers;
    }

    public ArrayList<InstagramUser> getMutual() {
        return mutual;
    }

    public void setMutual(ArrayList<InstagramUser> mutual) {
        this.mutual = mutual;
    }

    public ArrayList<InstagramUser> getGainedFollowers() {
        return gainedFollowers;
    }

    public void setGainedFollowers(ArrayList<InstagramUser> gainedFollowers) {
        this.gainedFollowers = gainedFollowers;
    }

    public ArrayList<InstagramUser> getNewGainedFollowers() {
        return newGainedFollowers;
    }

    public void setNewGainedFollowers(ArrayList<InstagramUser> newGainedFollowers) {
        this.newGainedFollowers = newGainedFollowers;
    }

    public ArrayList<InstagramUser> getGainedFollowing() {
        return gainedFollowing;
    }

    public void setGainedFollowing(ArrayList<InstagramUser> gainedFollowing) {
        this.gainedFollowing = gainedFollowing;
    }

    public ArrayList<InstagramUser> getNewGainedFollowing() {
        return newGainedFollowing;
    }

    public void setNewGainedFollowing(ArrayList<InstagramUser> newGainedFollowing) {
        this.newGainedFollowing = newGainedFollowing;
    }

    public ArrayList<InstagramUser> getLostFollower() {
        return lostFollower;
    }

    public void setLostFollower(ArrayList<InstagramUser> lostFollower) {
        this.lostFollower = lostFollower;
    }

    public ArrayList<InstagramUser> getNewLostFollower() {
        return newLostFollower;
    }

    public void setNewLostFollower(ArrayList<InstagramUser> newLostFollower) {
        this.newLostFollower = newLostFollower;
    }

    public boolean isFirsTime() {
        return isFirsTime;
    }

    public void setIsFirsTime(boolean isFirsTime) {
        this.isFirsTime = isFirsTime;
    }

    public FollowAnalyzer.FollowHandler getHandler() {
        return handler;
    }

    public void setHandler(FollowAnalyzer.FollowHandler handler) {
        this.handler = handler;
    }
}
