/*
 * Holds tasks in list order and records which saved rows have left the list, so that save brings
 * the database in line in one pass: pending deletions first, then a write of every task still
 * held.
 */
package co.ronash.pushe.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One of TaskScheduler's queues: an in-memory list of tasks. add and remove change only the list;
 * save writes it through the scheduler's TaskDbHelper, deleting the rows of removed tasks and
 * writing every task still queued (with the type it carries now).
 */
class TaskQueue implements Iterable<TaskEntry> {
    private final TaskScheduler scheduler;
    private final List<TaskEntry> tasks;
    // {row id, task type at removal} of tasks removed since the last save. A removed row is
    // deleted only while it still has that type, so a task that another queue has saved since
    // (e.g. moved to pending) keeps its row.
    private final List<long[]> removed = new ArrayList<>();

    TaskQueue(TaskScheduler scheduler, List<TaskEntry> tasks) {
        this.scheduler = scheduler;
        // Copies the given list, so later add and remove calls never change the caller's list.
        this.tasks = new ArrayList<>(tasks);
    }

    @Override
    public Iterator<TaskEntry> iterator() {
        // Read-only view: a removal through the iterator would bypass remove, so the task's row
        // would never be queued for deletion.
        return Collections.unmodifiableList(tasks).iterator();
    }

    void add(TaskEntry task) {
        tasks.add(task);
    }

    void remove(TaskEntry task) {
        // Only a task that was really in the list and has a nonzero id is recorded; a task with id
        // 0 leaves the list without any later delete.
        if (tasks.remove(task) && task.getId() != 0) {
            removed.add(new long[]{task.getId(), task.getTaskType()});
        }
    }

    void save() {
        for (long[] row : removed) {
            scheduler.dbHelper.deleteTask(row[0], (int) row[1]);
        }
        // Cleared after the deletes so that a second save does not repeat them.
        removed.clear();
        for (TaskEntry task : tasks) {
            scheduler.dbHelper.saveTask(task);
        }
    }

    /** The first queued task with this tag, or null. */
    TaskEntry getByTag(String tag) {
        for (TaskEntry task : tasks) {
            if (tag != null && tag.equals(task.getTag())) {
                return task;
            }
        }
        return null;
    }

    int size() {
        return tasks.size();
    }
}
