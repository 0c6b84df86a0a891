// Stand-in for the Pushe push SDK's task-type enum (co.ronash.pushe.db.DbTaskType), which is not
// served here: the type each persisted task row carries, one per scheduler queue.
package co.ronash.pushe.db;

public enum DbTaskType {
    DB_TASK_TYPE_PENDING(1),
    DB_TASK_TYPE_NETWORK(2),
    DB_TASK_TYPE_NONE_NETWORK(3);

    private final int value;

    DbTaskType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
