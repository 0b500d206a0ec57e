/*
 * Returns EventBus's process-wide default instance, so all callers share one bus.
 */
package com.calvenix.utils;

import org.greenrobot.eventbus.EventBus;

public class BusProvider {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
