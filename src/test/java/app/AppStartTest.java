/*
 * Robolectric tests of what the application sets up at start: the key-value store, the clock-tick
 * receiver, the activity stack that follows screens, the daily connection report and the analytics
 * events. Events are checked by reading the lines EventReporter writes under the "vpn" log tag, in
 * its "event <name> {values}" form.
 */
package app;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.core.Analytics;
import app.core.KvStore;
import app.lifecycle.ActivityStack;
import com.tencent.mmkv.MMKV;
import um.receiver.TimeTickReceiver;
import um.ui.about.AboutUsActivity;
import um.ui.faq.FaqActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Asserts that the event was reported with each of the values. */
    private static void assertReported(String event, String... values) {
        // Only the first log line for the event is checked. Each value is a regex that must sit
        // right after "{" or a space and right before "," or "}", so "ok=1" cannot match "ok=10";
        // (?s) lets the match span newlines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vpn")) {
            if (item.msg.startsWith("event " + event + " {")) {
                for (String value : values) {
                    assertTrue(item.msg, item.msg.matches("(?s).*[{ ]" + value + "[,}].*"));
                }
                return;
            }
        }
        throw new AssertionError(event + " not reported");
    }

    private static boolean reported(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vpn")) {
            if (item.msg.startsWith("event " + event + " {")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theApplicationOpensTheStoreTracksScreensAndListensToTheClock() {
        // Writing a value and reading it back shows the store was opened when the application
        // started.
        MMKV store = KvStore.getInstance().getStore();
        store.encode("probe", 7);
        assertEquals(7L, store.decodeLong("probe", 0L));

        List<ShadowApplication.Wrapper> receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
        boolean ticks = false;
        for (ShadowApplication.Wrapper wrapper : receivers) {
            // Passes only if some registered receiver is a TimeTickReceiver whose filter holds
            // ACTION_TIME_TICK.
            ticks |= wrapper.broadcastReceiver instanceof TimeTickReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
        }
        assertTrue(ticks);

        // A freshly set-up screen landing on top of ActivityStack shows the lifecycle tracker was
        // registered.
        Robolectric.buildActivity(FaqActivity.class).setup();
        assertEquals(FaqActivity.class.getName(), ActivityStack.getInstance().getTopClassName());
    }

    @Test
    public void theActivityStackFollowsStartedAndStoppedScreens() {
        ActivityController<FaqActivity> faq = Robolectric.buildActivity(FaqActivity.class).setup();
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        assertEquals(AboutUsActivity.class.getName(), ActivityStack.getInstance().getTopClassName());
        // Stopping the top screen exposes the one beneath it, and stopping both empties the stack,
        // so an entry is already gone at stop, before destroy.
        about.pause().stop();
        assertEquals(FaqActivity.class.getName(), ActivityStack.getInstance().getTopClassName());
        faq.pause().stop();
        assertTrue(ActivityStack.getInstance().isEmpty());
        about.destroy();
        faq.destroy();
    }

    @Test
    public void theDailyReportWaitsFiveMinutesAndANewDayReportsAndResets() {
        MMKV store = KvStore.getInstance().getStore();
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        // A last_time one minute back is under the five-minute wait, so the tick must leave the
        // stored date alone and report nothing.
        store.encode("last_time", System.currentTimeMillis() - 60000L);
        store.encode("current_date", "2000-01-01");
        store.encode("current_day_connected_time", 90000L);
        RuntimeEnvironment.getApplication().sendBroadcast(tick);
        // Idling the main looper delivers the broadcast to the receiver before the asserts run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2000-01-01", store.decodeString("current_date", ""));
        assertFalse(reported("time_connected_all_day"));

        // Five minutes back passes the wait: the tick reports the old date with 90000 ms as 90
        // seconds, moves current_date to today and zeroes the day's connected time.
        store.encode("last_time", System.currentTimeMillis() - 300000L);
        RuntimeEnvironment.getApplication().sendBroadcast(tick);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), store.decodeString("current_date", ""));
        assertReported("time_connected_all_day", "date=2000-01-01", "connected_time=90");
        assertEquals(0L, store.decodeLong("current_day_connected_time", -1L));
    }

    @Test
    public void analyticsEventsReachTheReporterWithTheirValues() throws Exception {
        Analytics.getInstance().reportFuncTrigger("rate", 1);
        assertReported("func_trigger", "type=rate", "ok=1");

        // A start three seconds back makes connected_time 3, counted in whole seconds.
        KvStore.getInstance().getStore().encode("connected_start_time", System.currentTimeMillis() - 3000L);
        Analytics.getInstance().reportConnected("US", "127.0.0.2");
        // The 20 ms sleep makes the timed event's elapsed_ms at least 1, which the regex [1-9]\d*
        // requires.
        Thread.sleep(20);
        Analytics.getInstance().reportDisconnected("US", "127.0.0.2");
        assertReported("time_connected_begin", "server=US", "addr=127.0.0.2", "fast_connect=0");
        assertReported("time_connected", "server=US", "connected_time=3", "disconn_type=passive", "elapsed_ms=[1-9]\\d*");
    }
}
