/*
 * Keeps visibility listeners in registration order and calls each one with every visibility change
 * passed to notifyStateChanged.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import um.ui.listener.VisibilityListener;

public class ObserverRegistry {

    private List<VisibilityListener> listeners = new ArrayList<>();

    public static ObserverRegistry getInstance() {
        return ObserverRegistryHolder.instance;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice, and a single remove drops
     * only one copy.
     */
    public void addListener(VisibilityListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(VisibilityListener listener) {
        this.listeners.remove(listener);
    }

    public void notifyStateChanged(boolean isVisible) {
        // Listeners must not add or remove during this loop, as the list iterator would throw
        // ConcurrentModificationException.
        for(VisibilityListener listener : listeners) {
            listener.onVisibilityChanged(isVisible);
        }
    }

    private static class ObserverRegistryHolder {
        private static final ObserverRegistry instance = new ObserverRegistry();
    }

}
