/*
 * Builds key-value event payloads for app lifetime, feature use, sign-in, ping and VPN connection
 * metrics, and hands them to EventReporter, either as one-off events or as begin and end calls of
 * a named timed event. Connection events share state set beforehand through the setters: the
 * fast-connect flag, the last error message and a one-shot disconnect type. Callers pair
 * markAppStart with reportAppAliveTime, reportConnecting with reportConnectingDone and
 * reportConnected with reportDisconnected. Connected durations come from millisecond values stored
 * in KvStore rather than from fields here.
 */
package app.core;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import um.util.EventReporter;

public class Analytics {

    /**
     * Included as fast_connect in every connection event; it keeps its last value, 0 until set,
     * across all later reports.
     */
    private int fastConnectFlag;
    /**
     * Read only by reportConnectError and never cleared, so each error report carries whatever
     * message was last set.
     */
    private String errorMessage;
    /**
     * One-shot value: reportDisconnected sends it and resets it to empty, so the next disconnect
     * without a new type reports passive.
     */
    private String disconnectType;
    private long startTimeMillis;
    /**
     * Start of the current connection attempt; it stays 0 if reportConnecting was never called,
     * which makes the elapsed time in reportConnectingDone exceed the cutoff.
     */
    private long connectingStartMillis;

    public static Analytics getInstance() {
        return AnalyticsHolder.instance;
    }

    public void setFastConnect(int flag) {
        this.fastConnectFlag = flag;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public void setDisconnectType(String type) {
        this.disconnectType = type;
    }


    public void markAppStart() {
        this.startTimeMillis = System.currentTimeMillis();
        EventReporter.startTiming("time_app_alive");
    }

    public void reportAppAliveTime() {
        ArrayMap<String, String> eventValues = new ArrayMap<>();
        // Integer division truncates to whole seconds, e.g. a start at 1000000 ms and a report at
        // 1065500 ms gives 65.
        eventValues.put("alive_time", String.valueOf((System.currentTimeMillis() - startTimeMillis)/1000));
        EventReporter.endTimedEvent("time_app_alive", eventValues);
    }

    public void reportFuncTrigger(String type, int status) {
        ArrayMap<String, String> triggerValues = new ArrayMap<>();
        triggerValues.put("type", type);
        triggerValues.put("ok", String.valueOf(status));
        EventReporter.logEvent("func_trigger", triggerValues);
    }

    public void reportDailyConnectedTime(String date) {
        ArrayMap<String, String> durationValues = new ArrayMap<>();
        durationValues.put("date", date);
        // The day's total is stored in milliseconds under current_day_connected_time and divided
        // down to seconds; a missing key sends 0.
        durationValues.put("connected_time", String.valueOf(KvStore.getInstance().getStore().decodeLong("current_day_connected_time", 0L)/1000));
        EventReporter.logEvent("time_connected_all_day", durationValues);
    }

    public void reportSignIn(int day) {
        ArrayMap<String, String> signInValues = new ArrayMap<>();
        signInValues.put("day", String.valueOf(day));
        EventReporter.logEvent("sign_in", signInValues);
    }

    public void reportPing(String serverCode, String ip, String ping) {
        ArrayMap<String, String> pingValues = new ArrayMap<>();
        pingValues.put("server", serverCode);
        pingValues.put("addr", ip);
        pingValues.put("ping", ping);
        EventReporter.logEvent("ping_server", pingValues);
    }

    public void reportConnectError(String serverCode, String ip) {
        ArrayMap<String, String> errorValues = new ArrayMap<>();
        errorValues.put("server", serverCode);
        errorValues.put("addr", ip);
        errorValues.put("fast_connect", String.valueOf(fastConnectFlag));
        errorValues.put("msg", errorMessage);
        EventReporter.logEvent("err_conn", errorValues);
    }

    public void reportConnected(String serverCode, String ip) {
        ArrayMap<String, String> connectedValues = new ArrayMap<>();
        connectedValues.put("server", serverCode);
        connectedValues.put("addr", ip);
        connectedValues.put("fast_connect", String.valueOf(fastConnectFlag));
        // Opens the time_connected timed event that reportDisconnected closes under the same name.
        EventReporter.beginTimedEvent("time_connected", connectedValues);
    }

    public void reportDisconnected(String serverCode, String ip) {
        ArrayMap<String, String> connectedDurationValues = new ArrayMap<>();
        connectedDurationValues.put("server", serverCode);
        connectedDurationValues.put("addr", ip);
        connectedDurationValues.put("fast_connect", String.valueOf(fastConnectFlag));
        // Duration is measured from connected_start_time in KvStore, not from this object; if that
        // key is absent, the default 0 makes the value the seconds since the epoch.
        connectedDurationValues.put("connected_time", String.valueOf((System.currentTimeMillis() - KvStore.getInstance().getStore().decodeLong("connected_start_time", 0L))/1000));
        if (!TextUtils.isEmpty(disconnectType)) {
            connectedDurationValues.put("disconn_type", disconnectType);
            disconnectType = "";
        } else {
            connectedDurationValues.put("disconn_type", "passive");
        }
        EventReporter.endTimedEvent("time_connected", connectedDurationValues);
    }

    public void reportConnecting(String serverCode, String ip) {
        this.connectingStartMillis = System.currentTimeMillis();
        ArrayMap<String, String> connectingValues = new ArrayMap<>();
        connectingValues.put("server", serverCode);
        connectingValues.put("addr", ip);
        connectingValues.put("fast_connect", String.valueOf(fastConnectFlag));
        EventReporter.beginTimedEvent("time_connecting", connectingValues);
    }
    public void reportConnectingDone(String serverCode, String ip) {
        long elapsedSeconds = (System.currentTimeMillis() - connectingStartMillis) / 1000;
        // Attempts longer than 30 whole seconds send nothing and leave time_connecting unended;
        // exactly 30 is still reported.
        if (elapsedSeconds > 30) {
            return;
        }
        ArrayMap<String, String> connectingDurationValues = new ArrayMap<>();
        connectingDurationValues.put("server", serverCode);
        connectingDurationValues.put("addr", ip);
        connectingDurationValues.put("fast_connect", String.valueOf(fastConnectFlag));
        connectingDurationValues.put("connecting_time", String.valueOf(elapsedSeconds));
        EventReporter.endTimedEvent("time_connecting", connectingDurationValues);
    }

    /**
     * Holder class whose instance is created the first time getInstance reads it and is then
     * shared by all callers.
     */
    private static class AnalyticsHolder {
        private static final Analytics instance = new Analytics();
    }

}
