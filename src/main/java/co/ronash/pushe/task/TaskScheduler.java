/*
 * Schedules GCM Task objects on its own timer and keeps them in three persisted queues:
 * network-required, non-network and pending. scheduleTask converts a Task into a TaskEntry, stores
 * it in the queue that matches its network need and calls checkTasks. checkTasks moves each due
 * entry to the pending queue and starts FallbackGcmTaskRunner for it; network tasks run only when
 * a connection is found. A repeating alarm to FallbackGcmNetworkManagerReceiver stays set while
 * tasks wait. TaskEntry calls back into the singleton to leave the pending queue or to be saved
 * again.
 */
package co.ronash.pushe.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.ronash.pushe.db.DbTaskType;
import co.ronash.pushe.db.TaskDbHelper;
import co.ronash.pushe.receiver.FallbackGcmNetworkManagerReceiver;
import co.ronash.pushe.service.FallbackGcmTaskRunner;
import co.ronash.pushe.util.PermissionUtils;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskScheduler {

    /**
     * Package-visible so TaskEntry can reach the singleton directly; volatile lets the
     * double-checked creation in getInstance publish a fully built object.
     */
    static volatile TaskScheduler instance;
    private Context context;
    private long lastCheckTime;

    private TaskQueue networkQueue;
    private TaskQueue nonNetworkQueue;
    private TaskQueue pendingQueue;

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;

    private TaskScheduler(Context mContext) {
        context = mContext;
        initQueues();
    }

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static TaskScheduler getInstance(Context mContext) {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler(mContext);

                }
            }
        }

        return instance;
    }

    TaskDbHelper dbHelper;

    /**
     * Pending entries are saved at once, so a task handed to the runner is recorded before its old
     * queue is saved.
     */
    private synchronized void saveToPending(TaskEntry task) {
        task.setTaskType(DbTaskType.DB_TASK_TYPE_PENDING.getValue());
        pendingQueue.add(task);
        pendingQueue.save();
    }

    /**
     * The task type is rewritten to match the chosen queue before the add; with now false the
     * caller must save that queue later.
     */
    final synchronized void save(TaskEntry task, boolean now) {
        if (task.isNetworkRequired()) {
            task.setTaskType(DbTaskType.DB_TASK_TYPE_NETWORK.getValue());
            networkQueue.add(task);
            if (now) {
                networkQueue.save();
            }
        } else {
            task.setTaskType(DbTaskType.DB_TASK_TYPE_NONE_NETWORK.getValue());
            nonNetworkQueue.add(task);
            if (now) {
                nonNetworkQueue.save();
            }
        }
    }

    // Moves every due task to the pending queue and asks the runner service to execute it.
    private synchronized void runReadyTasks(TaskQueue queue) {
        long now = new Date().getTime();
        List<TaskEntry> readyTasks = new ArrayList<>();

        // Due tasks are collected first so the queue is not changed while it is being iterated.
        for (TaskEntry task : queue) {
            if (task.getNextRunTime() <= now) {
                readyTasks.add(task);
            }
        }

        for (TaskEntry task : readyTasks) {
            // Removed without saving; checkTasks saves the source queue right after this method
            // returns.
            remove(task, false);
            saveToPending(task);
            Intent intent = new Intent(context, FallbackGcmTaskRunner.class);
            intent.setAction("co.ronash.pushe.ACTION_TASK_READY");
            intent.putExtra("task_tag", task.getTag());
            context.startService(intent);
        }
    }

    synchronized void removeFromPending(TaskEntry task) {
        pendingQueue.remove(task);
        pendingQueue.save();
    }

    private synchronized void remove(TaskEntry task, boolean now) {
        if (task.isNetworkRequired()) {
            networkQueue.remove(task);
            if (now) {
                networkQueue.save();
            }
        } else {
            nonNetworkQueue.remove(task);
            if (now) {
                nonNetworkQueue.save();
            }
        }
    }

    private boolean hasNetwork() {
        // Without the ACCESS_NETWORK_STATE permission the device is assumed online, so network
        // tasks still run.
        boolean hasNetwork = true;
        if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            hasNetwork = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
        }
        return hasNetwork;
    }

    final void startAlarm() {
        // A non-null alarmIntent marks the alarm as already set, so repeated calls do not register
        // it again.
        if (alarmIntent == null) {
            if (alarmManager == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            Intent intent = new Intent(context, FallbackGcmNetworkManagerReceiver.class);
            intent.setAction("co.ronash.pushe.CHECK_TASKS");
            alarmIntent = PendingIntent.getBroadcast(context, 51729, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The interval is 900,000 ms. As a start time it counts from boot, so the first
            // broadcast is normally due at once and then about every 15 minutes. ELAPSED_REALTIME
            // does not wake the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
        }
    }

    private void cancelAlarm() {
        if (alarmIntent != null) {
            if (alarmManager == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    public TaskEntry createTaskEntry(Task task) {

        TaskEntry taskEntry = new TaskEntry();
        taskEntry.setTag(task.getTag());
        // Any network requirement other than NETWORK_STATE_CONNECTED makes this a non-network
        // task.
        taskEntry.setNetworkRequired(task.getRequiredNetwork() == Task.NETWORK_STATE_CONNECTED);
        if (task instanceof OneoffTask) {
            // Window start is in seconds, so 30 becomes a 30,000 ms delay; a periodic task's
            // period of 3600 becomes 3,600,000 ms between runs.
            taskEntry.setDelay(((OneoffTask) task).getWindowStart() * 1000);
            taskEntry.setRepeating(false);
        } else if (task instanceof PeriodicTask) {
            taskEntry.setDelay(((PeriodicTask) task).getPeriod() * 1000);
            taskEntry.setRepeating(true);
        }
        // A task of neither type keeps delay 0 and repeating false, so it is due at once.
        taskEntry.computeNextRunTime();

        return taskEntry;
    }

    public synchronized TaskEntry getTask(String tag) {
        return pendingQueue.getByTag(tag);
    }

    public void initQueues() {
        if (dbHelper == null) {
            dbHelper = new TaskDbHelper(context);
        }
        // Each queue is loaded by its stored task type, so entries come back in the queue they
        // were last saved to.
        dbHelper.open();
        networkQueue = new TaskQueue(this, dbHelper.getTasks(DbTaskType.DB_TASK_TYPE_NETWORK.getValue()));
        nonNetworkQueue = new TaskQueue(this, dbHelper.getTasks(DbTaskType.DB_TASK_TYPE_NONE_NETWORK.getValue()));
        pendingQueue = new TaskQueue(this, dbHelper.getTasks(DbTaskType.DB_TASK_TYPE_PENDING.getValue()));
    }

    public synchronized void checkTasks() {
        long currentTime = new Date().getTime();
        // Skip checks that come less than half a second after the previous one
        if ((currentTime - lastCheckTime) < 500) {
            return;
        }
        lastCheckTime = currentTime;

        runReadyTasks(nonNetworkQueue);
        nonNetworkQueue.save();

        // Non-network tasks run in any case; network tasks stay in their queue until a check finds
        // a connection.
        if (hasNetwork()) {
            runReadyTasks(networkQueue);
            networkQueue.save();
        }

        // Pending tasks are not counted, so the alarm stops once both waiting queues are empty,
        // even while tasks are still running.
        if (count() > 0) {
            startAlarm();
        } else {
            cancelAlarm();
        }
    }

    public synchronized void scheduleTask(Task task) {
        save(createTaskEntry(task), true);
        // Checking right away lets a task with no delay start without waiting for the alarm,
        // unless another check ran in the last 500 ms.
        checkTasks();
        if (count() > 0) {
            startAlarm();
        }
    }

    public int count() {
        return networkQueue.size() + nonNetworkQueue.size();
    }
}
