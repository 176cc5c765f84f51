/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech): the served SDK only
 * talks to the Azure service, which cannot be had here. Written from the app's calls.
 */
package com.microsoft.cognitiveservices.speech.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandlerImpl<T> {
    private final List<EventHandler<T>> handlers = new CopyOnWriteArrayList<>();

    public void addEventListener(EventHandler<T> handler) {
        handlers.add(handler);
    }

    /** A failing handler is reported and does not stop the recognizer's session. */
    public void fireEvent(Object sender, T e) {
        for (EventHandler<T> h : handlers) {
            try {
                h.onEvent(sender, e);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }
}
