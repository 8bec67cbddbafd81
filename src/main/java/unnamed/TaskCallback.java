/*
 * Receives a NetworkTask through onTaskDone, letting the caller read its fields.
 */
package unnamed;

public interface TaskCallback {
    void onTaskDone(NetworkTask task);
}
