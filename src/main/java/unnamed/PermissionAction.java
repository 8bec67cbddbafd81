package unnamed;

/**
 * Callback for PermissionRequest. T is the list of permissions granted or refused.
 */
public interface PermissionAction<T> {
    void onAction(T data);
}
