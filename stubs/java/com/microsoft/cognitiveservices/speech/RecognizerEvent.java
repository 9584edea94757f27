// Stand-in for the cloud speech SDK's recognizer events (its service can't be reached here): holds listeners and calls them when fired.
package com.microsoft.cognitiveservices.speech;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecognizerEvent<T> {

    public interface Listener<T> {
        void onEvent(Object sender, T eventArgs);
    }

    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(Listener<T> listener) {
        listeners.add(listener);
    }

    public void fire(Object sender, T eventArgs) {
        for (Listener<T> listener : listeners) {
            listener.onEvent(sender, eventArgs);
        }
    }
}
