package unnamed;

import de.greenrobot.event.EventBus;

/**
 * The app's one event bus.
 */
public class EventBusHolder {

    public static EventBus getInstance() {
        // Returns EventBus's default instance, so code calling EventBus.getDefault() directly
        // shares this same bus.
        return EventBus.getDefault();
    }
}
