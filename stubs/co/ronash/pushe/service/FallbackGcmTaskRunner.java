// Stand-in for the Pushe push SDK's task runner service (co.ronash.pushe.service.FallbackGcmTaskRunner),
// which is not served here: on co.ronash.pushe.ACTION_TASK_READY it looks up the pending task named
// by the "task_tag" extra and finishes it (a one-off task is dropped, a repeating one rescheduled).
package co.ronash.pushe.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.ronash.pushe.task.TaskEntry;
import co.ronash.pushe.task.TaskScheduler;

public class FallbackGcmTaskRunner extends Service {
    public static final String ACTION_TASK_READY = "co.ronash.pushe.ACTION_TASK_READY";
    public static final String EXTRA_TASK_TAG = "task_tag";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TASK_READY.equals(intent.getAction())) {
            TaskEntry task = TaskScheduler.getInstance(getApplicationContext())
                    .getTask(intent.getStringExtra(EXTRA_TASK_TAG));
            if (task != null) {
                task.removeAndReschedule();
            }
        }
        stopSelf(startId);
        // Redelivered if the process dies first, so a task is not left in pending.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
