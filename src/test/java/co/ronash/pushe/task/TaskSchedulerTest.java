/*
 * Tests TaskScheduler end to end under Robolectric: scheduling, queue checks, runs through
 * FallbackGcmTaskRunner, waiting for the network, and reloading the stored queues. Each test
 * begins and ends with the static instance cleared, so every test gets a fresh scheduler. check
 * clears the throttle by reflection before each checkTasks. runRunner does the system's part: it
 * runs every service start the scheduler asked for and counts them.
 */
package co.ronash.pushe.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import co.ronash.pushe.db.DbTaskType;
import co.ronash.pushe.service.FallbackGcmTaskRunner;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    private Application app;
    private TaskScheduler scheduler;

    @Before
    public void setUp() {
        TaskScheduler.instance = null; // a singleton: Robolectric keeps statics between tests
        app = RuntimeEnvironment.getApplication();
        scheduler = TaskScheduler.getInstance(app);
    }

    @After
    public void tearDown() {
        // The helper is closed before the singleton is cleared, so the next test's scheduler opens
        // its database anew.
        TaskScheduler.instance.dbHelper.close();
        TaskScheduler.instance = null;
    }

    /** Lifts checkTasks' 500 ms throttle, so no test waits on the clock. */
    private void unthrottle() throws Exception {
        Field last = TaskScheduler.class.getDeclaredField("lastCheckTime");
        last.setAccessible(true);
        // A last check time of 0 puts the throttle window far in the past.
        last.setLong(TaskScheduler.instance, 0);
    }

    private void check() throws Exception {
        unthrottle();
        TaskScheduler.instance.checkTasks();
    }

    /** Runs the runner service for each start the scheduler asked for; returns how many. */
    private int runRunner() {
        int runs = 0;
        // Each getNextStartedService call removes the intent it returns, so the loop drains the
        // queue and a later call counts only new starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; runs++) {
            Robolectric.buildService(FallbackGcmTaskRunner.class, i).create().startCommand(0, 1);
        }
        return runs;
    }

    private int rows(DbTaskType type) {
        return TaskScheduler.instance.dbHelper.getTasks(type.getValue()).size();
    }

    private void setNetwork(boolean on) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void oneOffTaskRunsOnceWhenDueAndLeavesEveryQueue() throws Exception {
        // With no delay, scheduleTask asks for the runner at once, without waiting for a check.
        scheduler.scheduleTask(new OneoffTask("once", Task.NETWORK_STATE_ANY, 0));
        assertEquals("once", shadowOf(app).peekNextStartedService().getStringExtra("task_tag"));
        assertEquals(1, runRunner());
        // After the run, a check must find nothing left to start.
        check();
        assertEquals(0, runRunner());
        assertEquals(0, scheduler.count());
        assertNull(scheduler.getTask("once"));
        // Every DbTaskType table is empty, so the task is gone from storage as well.
        for (DbTaskType type : DbTaskType.values()) {
            assertEquals(0, rows(type));
        }
    }

    @Test
    public void periodicTaskComesBackWithItsNextRunTime() throws Exception {
        // Created and saved directly, so the test keeps the same entry object and can watch the
        // run change its next run time.
        TaskEntry task = scheduler.createTaskEntry(new PeriodicTask("sync", Task.NETWORK_STATE_ANY, 60));
        scheduler.save(task, true);
        check();
        assertEquals(0, runRunner()); // its first run is a period away
        task.setNextRunTime(0); // due now
        check();
        // before and after bracket the run, so the new next run time must lie 60 s past a moment
        // inside it; the period of 60 counts seconds, hence 60_000 ms.
        long before = new Date().getTime();
        assertEquals(1, runRunner());
        long after = new Date().getTime();
        assertNull(scheduler.getTask("sync"));
        assertEquals(1, scheduler.count());
        assertTrue(task.getNextRunTime() >= before + 60_000 && task.getNextRunTime() <= after + 60_000);
        // The stored row in the non-network table holds the same time, which shows the new
        // schedule was saved.
        assertEquals(task.getNextRunTime(), scheduler.dbHelper
                .getTasks(DbTaskType.DB_TASK_TYPE_NONE_NETWORK.getValue()).get(0).getNextRunTime());
    }

    @Test
    public void networkTaskWaitsForNetwork() throws Exception {
        setNetwork(false);
        // Without a network the connected-state task stays queued, so nothing is started.
        scheduler.scheduleTask(new OneoffTask("upload", Task.NETWORK_STATE_CONNECTED, 0));
        assertEquals(0, runRunner());
        assertEquals(1, scheduler.count());
        setNetwork(true);
        // Without this, the throttle could swallow the check that the alarm triggers.
        unthrottle();
        // the scheduler's repeating alarm reaches the receiver, which checks the queues
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        // Runs the receiver work that firing the alarm posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runRunner());
        assertEquals(0, scheduler.count());
    }

    @Test
    public void queuesSurviveANewScheduler() throws Exception {
        setNetwork(false);
        scheduler.scheduleTask(new OneoffTask("later", Task.NETWORK_STATE_ANY, 3600));
        scheduler.scheduleTask(new OneoffTask("online", Task.NETWORK_STATE_CONNECTED, 0));
        scheduler.scheduleTask(new OneoffTask("running", Task.NETWORK_STATE_ANY, 0));
        check(); // "running" moves to pending; its runner has not run yet
        // Closing the database and clearing the singleton makes getInstance build everything again
        // from storage.
        scheduler.dbHelper.close(); // as if the process ended
        TaskScheduler.instance = null;
        TaskScheduler fresh = TaskScheduler.getInstance(app);
        assertTrue(fresh != scheduler);
        // After the reload, count reports 2 while getTask still finds the task that had moved to
        // pending.
        assertEquals(2, fresh.count());
        assertNotNull(fresh.getTask("running"));
        // The start requested before the reload is still queued with the app, so the runner runs
        // it against the fresh scheduler and removes the task.
        assertEquals(1, runRunner());
        assertNull(fresh.getTask("running"));
    }
}
