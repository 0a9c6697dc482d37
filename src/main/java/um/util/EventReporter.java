package um.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports analytics events with their values through Logger. A timed event keeps its start time
 * from beginTimedEvent or startTiming, and its end reports the elapsed milliseconds.
 */
public class EventReporter {

    /**
     * Keyed by event name, so a second start before the end replaces the first.
     */
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void logEvent(String name, Map<String, String> values) {
        Logger.debug("event " + name + " " + values);
    }

    public static void beginTimedEvent(String name, Map<String, String> values) {
        startTiming(name);
        logEvent(name + "_begin", values);
    }

    public static synchronized void startTiming(String name) {
        startTimes.put(name, System.currentTimeMillis());
    }

    public static void endTimedEvent(String name, Map<String, String> values) {
        Long start;
        // Locks the class, the same lock synchronized startTiming takes.
        synchronized (EventReporter.class) {
            start = startTimes.remove(name);
        }
        // Copied so the caller's map is never changed; values must not be null.
        Map<String, String> timed = new HashMap<>(values);
        // An end without a start is still reported, just without elapsed_ms.
        if (start != null) {
            timed.put("elapsed_ms", String.valueOf(System.currentTimeMillis() - start));
        }
        logEvent(name, timed);
    }
}
