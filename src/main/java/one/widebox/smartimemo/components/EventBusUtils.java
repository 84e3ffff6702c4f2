/*
 * Registers, unregisters and posts on the process-wide default EventBus, checking registration
 * first so that repeated calls do nothing.
 */
package one.widebox.smartimemo.components;

import org.greenrobot.eventbus.EventBus;

import one.widebox.smartimemo.entity.BaseEvent;

/**
 * Thin wrapper around greenrobot's default EventBus.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        // The check avoids the error EventBus raises when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(BaseEvent event) {
        EventBus.getDefault().post(event);
    }
}
