/*
 * Holds one scheduled task's settings and timing, and moves itself between the queues of the
 * TaskScheduler singleton. The scheduler fills it through the setters and computeNextRunTime.
 * After a run, reschedule or removeAndReschedule take it off the pending queue and put repeating
 * tasks back with a fresh run time. scheduleRetry re-queues it with a higher retry count and a
 * backoff delay, and makes sure the alarm is running.
 */
package co.ronash.pushe.task;

import java.util.Date;

public class TaskEntry {
    private String tag;
    private boolean networkRequired;
    private long nextRunTime;
    private int retryCount;
    private long delay;
    /**
     * Set by the scheduler to the DbTaskType value of the queue that holds this entry.
     */
    private int taskType;
    private boolean repeating;
    private long id;

    public TaskEntry() {

    }

    /**
     * Needs TaskScheduler.instance to exist already; a non-repeating task is simply dropped once
     * it leaves the pending queue.
     */
    public void removeAndReschedule() {
        TaskScheduler.instance.removeFromPending(this);
        if (repeating) {
            computeNextRunTime();
            TaskScheduler.instance.save(this, true);
        }
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setNextRunTime(long nextRunTime) {
        this.nextRunTime = nextRunTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setNetworkRequired(boolean networkRequired) {
        this.networkRequired = networkRequired;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    /**
     * The entry is saved back to the network or non-network queue according to its networkRequired
     * flag, and startAlarm makes sure a later check picks it up.
     */
    public void scheduleRetry() {
        TaskScheduler.instance.removeFromPending(this);
        incrementRetryCount();
        computeNextRunTime();
        TaskScheduler.instance.save(this, true);
        TaskScheduler.instance.startAlarm();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void reschedule() {
        TaskScheduler.instance.removeFromPending(this);
        if (repeating) {
            computeNextRunTime();
            TaskScheduler.instance.save(this, true);
        }
    }

    public String getTag() {
        return tag;
    }

    public boolean isNetworkRequired() {
        return networkRequired;
    }

    public long getNextRunTime() {
        return nextRunTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getDelay() {
        return delay;
    }

    public boolean isRepeating() {
        return repeating;
    }


    // First run waits for the delay; retries back off exponentially.
    public void computeNextRunTime() {
        if (retryCount == 0) {
            nextRunTime = new Date().getTime() + delay;
        } else {
            // Example: retryCount 3 gives now + 2000 + 8 * 1000 = now + 10,000 ms; at the cap of
            // 10 it is now + 1,026,000 ms, about 17 minutes.
            nextRunTime = new Date().getTime() + 2000 + (int) Math.pow(2, retryCount) * 1000;
        }
    }

    public void incrementRetryCount() {
        // The cap of 10 bounds the backoff at 2^10 seconds plus two.
        if (retryCount < 10) {
            this.retryCount++;
        }
    }

    public long getId() {
        return id;
    }

    public int getTaskType() {
        return taskType;
    }
}
