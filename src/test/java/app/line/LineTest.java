/*
 * Robolectric tests of the line picker. Each test starts from freshStart. Screen tests build
 * LineActivity with a "page" extra and wait for its two tab fragments and their lists. They then
 * check ping order, signal bars, the result handed back when a line is picked, the locked premium
 * tab and the ad slot. The rest call ServiceParser, LineAdapter and ConfigManager directly. The
 * one activity controller is shared with tearDown, which winds the screen down after each test
 * that built it.
 */
package app.line;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.ConfigManager;
import app.core.ServiceParser;
import um.model.ConfigModel;
import um.model.LineModel;
import um.model.VpnServiceModel;
import um.ui.vip.VipActivity;
import um.ui.widget.SignalView;
import um.util.JsonHelper;

import static app.AppTestSupport.backend;
import static app.AppTestSupport.bars;
import static app.AppTestSupport.freshStart;
import static app.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineTest {

    /**
     * This stays null in the tests that never build the activity, and tearDown then skips them.
     * JUnit makes a new instance per test, so no controller carries over.
     */
    private ActivityController<LineActivity> controller;

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The tests pair page 1 with the free tab (type 0) and page 0 with the premium tab (type 1).
     */
    private LineActivity start(int page) {
        controller = Robolectric.buildActivity(LineActivity.class,
                new Intent().putExtra("page", page)).setup();
        return controller.get();
    }

    /**
     * Looks a tab up by its "type" argument rather than its index, so the order in the fragment
     * manager does not matter. A missing type fails the test instead of returning null.
     */
    private static View fragmentView(LineActivity activity, int type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("type") == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab of type " + type);
    }

    /** Waits for the lines of the tab and gives the list, the ad slot at position 0. */
    private static RecyclerView loadedList(LineActivity activity, int type) throws Exception {
        // Both tabs must exist before one is looked up, or fragmentView would throw early.
        runUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        RecyclerView list = fragmentView(activity, type).findViewById(R.id.recycler_view);
        // The count must be above 1 because position 0 is the ad slot. The holder at 1 must also
        // be bound, or text() would hit a null holder.
        runUntil(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, so callers wait
     * or scroll first.
     */
    private static TextView text(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void freeLinesLoadFromTheBackendSortedByPingWithTheirSignalAndRefreshReloads() throws Exception {
        LineActivity activity = start(1);
        RecyclerView list = loadedList(activity, 0);

        Map<String, Integer> pings = ConfigManager.getInstance().getPingMap();
        // Four items: the ad slot plus three lines.
        assertEquals(4, list.getAdapter().getItemCount());
        // previous starts at 0 so the first ping always passes. Each later ping must not be lower,
        // which proves the two answering lines are sorted ascending.
        int previous = 0;
        for (int position = 1; position < 3; position++) {
            String name = text(list, position, R.id.name).getText().toString();
            // An answering line lies strictly between 0 and 999, while 999 is what the silent line
            // "France" carries.
            assertTrue(name, pings.get(name) > 0 && pings.get(name) < 999);
            assertTrue(pings.get(name) >= previous);
            previous = pings.get(name);
            assertEquals(View.GONE, text(list, position, R.id.status_vip).getVisibility());
        }
        // the line that never answers, first in the data, comes last with one bar
        list.scrollToPosition(3);
        // Scrolling only asks for a layout, so this waits until row 3 is actually bound.
        runUntil(() -> list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("France", text(list, 3, R.id.name).getText().toString());
        assertEquals(999, (int) pings.get("France"));
        assertEquals(1, bars(((FrameLayout) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.fl)).getChildAt(0)));
        View tab = fragmentView(activity, 0);
        // The tab has its own select control and SignalView, apart from the rows.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.select).getVisibility());
        assertTrue(((FrameLayout) tab.findViewById(R.id.fl)).getChildAt(0) instanceof SignalView);

        activity.findViewById(R.id.refresh).performClick();
        // This compares by reference, so any reload counts even if it measures the same pings
        // again.
        runUntil(() -> ConfigManager.getInstance().getPingMap() != null
                && ConfigManager.getInstance().getPingMap() != pings);
        assertNotSame(pings, ConfigManager.getInstance().getPingMap());
    }

    @Test
    public void aBackendThatGivesNoAnswerShowsTheErrorDialog() throws Exception {
        // backend(true) sits in finally so a failed wait cannot leave the backend off for later
        // tests.
        backend(false);
        try {
            LineActivity activity = start(1);
            runUntil(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only the most recent dialog is checked. It must be an AlertDialog, still
                // showing, whose message equals the msg_no_answer string.
                return dialog instanceof AlertDialog && dialog.isShowing()
                        && activity.getString(R.string.msg_no_answer).equals(shadowOf((AlertDialog) dialog).getMessage().toString());
            });
        } finally {
            backend(true);
        }
    }

    @Test
    public void pickingALineOrTheFastestReturnsThatServer() throws Exception {
        LineActivity activity = start(1);
        RecyclerView list = loadedList(activity, 0);
        // The name is read before the click because picking finishes the screen.
        String second = text(list, 2, R.id.name).getText().toString();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent picked = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(second, ((VpnServiceModel) picked.getSerializableExtra("data")).getName());
        // A picked row returns fastConnect 0, while the select control below returns 1.
        assertEquals(0, picked.getIntExtra("fastConnect", -1));
        assertTrue(activity.isFinishing());

        // The screen is already finishing, yet the select click still replaces the result, and
        // getResultIntent now gives the newer one.
        fragmentView(activity, 0).findViewById(R.id.select).performClick();
        Intent fastest = shadowOf(activity).getResultIntent();
        VpnServiceModel server = (VpnServiceModel) fastest.getSerializableExtra("data");
        // The server returned must be the one in row 1, which has the lowest ping after sorting.
        assertEquals(text(list, 1, R.id.name).getText().toString(), server.getName());
        assertEquals(1, fastest.getIntExtra("fastConnect", -1));
    }

    @Test
    public void theLockedPremiumTabSendsAUserWithoutPremiumToThePurchaseScreen() throws Exception {
        LineActivity activity = start(0);
        RecyclerView list = loadedList(activity, 1);
        assertEquals(View.VISIBLE, text(list, 1, R.id.status_vip).getVisibility());
        assertEquals(View.VISIBLE, fragmentView(activity, 1).findViewById(R.id.status).getVisibility());
        View signal = ((FrameLayout) fragmentView(activity, 1).findViewById(R.id.fl)).getChildAt(0);
        assertTrue(signal instanceof SignalView && signal.isShown());

        // A click on a locked line opens VipActivity and keeps this screen open instead of
        // returning a result.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(VipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void theNativeAdSlotShowsAboveTheFreeLines() throws Exception {
        LineActivity activity = start(1);
        RecyclerView list = loadedList(activity, 0);
        // The ad row can be bound before its title view exists, so this waits for both.
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.native_ad_title) != null);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.native_ad_title).isShown());
    }

    @Test
    public void serviceParserTakesAddressPortAndFlagFromTheConfiguration() {
        // Four services, each with its own case. "a" has plain "remote ip port" and a known code.
        // "b" has an extra blank and a trailing space, with code XX. "c" has a host name instead
        // of an address. "d" has no port.
        String json = "[{\"ca\":\"c\",\"services\":[{\"name\":\"a\",\"code\":\"JP\",\"conf\":\"remote 127.0.0.9 443\\nresolv-retry infinite\"},"
                + "{\"name\":\"b\",\"code\":\"XX\",\"conf\":\"dev tun\\nremote 10.1.2.3  1194 \\nresolv-retry 5\"},"
                + "{\"name\":\"c\",\"code\":\"US\",\"conf\":\"remote vpn.example\"},{\"name\":\"d\",\"code\":\"DE\",\"conf\":\"remote 127.0.0.8\"}]}]";
        // The anonymous TypeToken subclass keeps the generic List<ConfigModel> type for Gson.
        List<ConfigModel> configs = JsonHelper.getInstance().fromJson(json,
                new com.google.gson.reflect.TypeToken<List<ConfigModel>>() {
                }.getType());
        List<VpnServiceModel> services = ServiceParser.buildServices(configs);
        assertEquals("127.0.0.9", services.get(0).getIp());
        assertEquals("443", services.get(0).getPort());
        assertEquals(R.drawable.flag_jp, services.get(0).getFlag());
        assertEquals("10.1.2.3", services.get(1).getIp());
        assertEquals("1194", services.get(1).getPort());
        // Code XX has no flag, giving 0; "c" below gives a null address, and "d" an empty port.
        assertEquals(0, services.get(1).getFlag());
        assertEquals(null, services.get(2).getIp());
        assertEquals("127.0.0.8", services.get(3).getIp());
        assertEquals("", services.get(3).getPort());
        // A null configuration list yields an empty list rather than null.
        assertTrue(ServiceParser.buildServices(null).isEmpty());
    }

    @Test
    public void theSignalOfALineFollowsItsPingAndALockedLineShowsFull() throws Exception {
        controller = Robolectric.buildActivity(LineActivity.class).setup();
        LineAdapter adapter = new LineAdapter(controller.get());
        // The empty LineModel fills the ad slot at position 0, so the four lines bind at positions
        // 1 to 4. "c" and "d" differ only in the boolean, and that alone moves ping 999 from one
        // bar to four.
        adapter.setItems(new ArrayList<>(Arrays.asList(new LineModel(),
                new LineModel("a", "", false, 100, 0, null),
                new LineModel("b", "", false, 600, 0, null),
                new LineModel("c", "", false, 999, 0, null),
                new LineModel("d", "", true, 999, 0, null))));
        // Expected bars by position: ping 100 gives 4, 600 gives 2, 999 gives 1, and locked "d"
        // gives 4.
        int[] expected = {4, 2, 1, 4};
        for (int position = 1; position <= 4; position++) {
            // Each position gets a fresh holder of view type 2, created on a throwaway FrameLayout
            // parent and bound by hand.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(controller.get()), 2);
            adapter.bindViewHolder(holder, position);
            FrameLayout signal = holder.itemView.findViewById(R.id.fl);
            assertEquals(expected[position - 1], bars((SignalView) signal.getChildAt(0)));
        }
    }

    @Test
    public void aNewConfigurationDropsThePingsOfTheOld() {
        Map<String, Integer> pings = new HashMap<>();
        pings.put("a", 5);
        ConfigManager.getInstance().savePingMap(pings);
        assertEquals(pings, ConfigManager.getInstance().getPingMap());
        // Setting a new configuration, even null, clears the saved ping map to null.
        ConfigManager.getInstance().setConfigs(null);
        assertNull(ConfigManager.getInstance().getPingMap());
    }
}
