package com.brinedor.photoplus.common;

/**
 * Hands every event to the one registered handler, synchronously on the sender's thread.
 */
public class MessageCenter {
    static volatile IToDo handler;

    public static void register(IToDo todo) {
        handler = todo;
    }

    public static void unregister() {
        handler = null;
    }

    public static void sendMessage(Event ev) {
        sendMessage(ev, null);
    }

    public static void sendMessage(Event ev, Object value) {
        IToDo h = handler;
        if (h == null || !h.isValidate()) {
            NLog.i("no handler, dropped %s", ev);
            return;
        }
        h.todo(ev, value);
    }
}
