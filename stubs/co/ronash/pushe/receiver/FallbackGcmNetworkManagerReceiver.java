// Stand-in for the Pushe push SDK's alarm receiver (co.ronash.pushe.receiver.FallbackGcmNetworkManagerReceiver),
// which is not served here: the co.ronash.pushe.CHECK_TASKS broadcast (TaskScheduler's repeating
// alarm) makes the scheduler check its queues.
package co.ronash.pushe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.task.TaskScheduler;

public class FallbackGcmNetworkManagerReceiver extends BroadcastReceiver {
    public static final String ACTION_CHECK_TASKS = "co.ronash.pushe.CHECK_TASKS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CHECK_TASKS.equals(intent.getAction())) {
            // The scheduler is a singleton that keeps its first context: give it the application's.
            TaskScheduler.getInstance(context.getApplicationContext()).checkTasks();
        }
    }
}
