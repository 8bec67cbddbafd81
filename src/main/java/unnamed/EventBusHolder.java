package unnamed;

import de.greenrobot.event.EventBus;

/**
 * The app's one event bus, under each name its callers use.
 */
public class EventBusHolder {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }

    public static EventBus getInstance() {
        return getDefault();
    }

    public static EventBus getBus() {
        return getDefault();
    }
}
