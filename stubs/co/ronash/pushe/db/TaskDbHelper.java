// Stand-in for the Pushe push SDK's task database (co.ronash.pushe.db.TaskDbHelper), which is not
// served here: scheduler tasks kept in one SQLite table, each row tagged with its DbTaskType value.
// Only what TaskScheduler and TaskQueue call.
package co.ronash.pushe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.ronash.pushe.task.TaskEntry;

import java.util.ArrayList;
import java.util.List;

public class TaskDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "tasks";

    public TaskDbHelper(Context context) {
        super(context, "pushe_tasks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " tag TEXT, type INTEGER NOT NULL, network INTEGER NOT NULL,"
                + " repeating INTEGER NOT NULL, next_run_time INTEGER NOT NULL,"
                + " delay INTEGER NOT NULL, retry_count INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        getWritableDatabase();
    }

    /** The tasks of one type, in the order they were first saved. */
    public List<TaskEntry> getTasks(int type) {
        List<TaskEntry> tasks = new ArrayList<>();
        try (Cursor c = getWritableDatabase().query(TABLE, new String[]{"_id", "tag", "network",
                        "repeating", "next_run_time", "delay", "retry_count"}, "type = ?",
                new String[]{String.valueOf(type)}, null, null, "_id")) {
            while (c.moveToNext()) {
                TaskEntry task = new TaskEntry();
                task.setId(c.getLong(0));
                task.setTag(c.getString(1));
                task.setNetworkRequired(c.getInt(2) != 0);
                task.setRepeating(c.getInt(3) != 0);
                task.setNextRunTime(c.getLong(4));
                task.setDelay(c.getLong(5));
                task.setRetryCount(c.getInt(6));
                task.setTaskType(type);
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** Inserts the task, or replaces its row when it has an id; a new row's id is set on it. */
    public void saveTask(TaskEntry task) {
        ContentValues values = new ContentValues();
        if (task.getId() != 0) {
            values.put("_id", task.getId());
        }
        values.put("tag", task.getTag());
        values.put("type", task.getTaskType());
        values.put("network", task.isNetworkRequired() ? 1 : 0);
        values.put("repeating", task.isRepeating() ? 1 : 0);
        values.put("next_run_time", task.getNextRunTime());
        values.put("delay", task.getDelay());
        values.put("retry_count", task.getRetryCount());
        task.setId(getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE));
    }

    /** Deletes the row with this id only while it still has this type. */
    public void deleteTask(long id, int type) {
        getWritableDatabase().delete(TABLE, "_id = ? AND type = ?",
                new String[]{String.valueOf(id), String.valueOf(type)});
    }
}
