// Stand-in for Google Play services' GCM Network Manager periodic task
// (com.google.android.gms.gcm.PeriodicTask), which is not served here: only the members this project calls.
package com.google.android.gms.gcm;

/** A task run every period seconds. */
public class PeriodicTask extends Task {
    private final long period;

    /**
     * Play services builds it with PeriodicTask.Builder, which also takes a flex time; this one
     * has only a period.
     */
    public PeriodicTask(String tag, int requiredNetwork, long periodSeconds) {
        super(tag, requiredNetwork);
        this.period = periodSeconds;
    }

    public long getPeriod() {
        return period;
    }
}
