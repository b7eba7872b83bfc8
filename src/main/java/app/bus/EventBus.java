package app.bus;

import java.util.ArrayList;
import java.util.List;

/** Hands each posted event to the listeners registered on the one bus. */
public final class EventBus {

    public interface Listener {
        void onEvent(Object event);
    }

    private static final EventBus INSTANCE = new EventBus();
    public final List<Listener> listeners = new ArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onEvent(event);
        }
    }
}
