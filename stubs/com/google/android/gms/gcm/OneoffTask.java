// Stand-in for Google Play services' GCM Network Manager one-off task
// (com.google.android.gms.gcm.OneoffTask), which is not served here: only the members this project calls.
package com.google.android.gms.gcm;

/** A task run once, no sooner than windowStart seconds after it is scheduled. */
public class OneoffTask extends Task {
    private final long windowStart;

    /**
     * Play services builds a OneoffTask with OneoffTask.Builder and an execution window that has
     * both a start and an end; this constructor takes only the start.
     */
    public OneoffTask(String tag, int requiredNetwork, long windowStartSeconds) {
        super(tag, requiredNetwork);
        this.windowStart = windowStartSeconds;
    }

    public long getWindowStart() {
        return windowStart;
    }
}
