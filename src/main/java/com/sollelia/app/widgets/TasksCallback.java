package com.sollelia.app.widgets;

/**
 * Told how a task that waited on something (e.g. a permission request) ended: onDone with the
 * task's results, or onFailed.
 */
public interface TasksCallback {

    void onDone(String... result);

    void onFailed();
}
