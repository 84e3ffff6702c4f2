package one.widebox.smartimemo.components;

import one.widebox.smartimemo.entity.BaseEvent;

public class EventFactory {
    /**
     * A new event each time, since callers fill in its type and post it from several threads.
     */
    public static BaseEvent getInstance() {
        return new BaseEvent();
    }
}
