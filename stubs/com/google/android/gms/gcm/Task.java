// Stand-in for Google Play services' GCM Network Manager task class
// (com.google.android.gms.gcm.Task), which is not served here: only the members this project calls.
package com.google.android.gms.gcm;

/** A unit of work identified by a tag, with the network state it needs. */
public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_ANY = 2;

    private final String tag;
    private final int requiredNetwork;

    /**
     * Play services' Task also carries the GcmTaskService class that runs it; this one keeps only
     * the tag and the network state.
     */
    protected Task(String tag, int requiredNetwork) {
        this.tag = tag;
        this.requiredNetwork = requiredNetwork;
    }

    public String getTag() {
        return tag;
    }

    public int getRequiredNetwork() {
        return requiredNetwork;
    }
}
