/*
 * Shows one tab of VPN server lines, either regular (type 0) or premium (type 1), built from the
 * JSON server list stored in MMKV under "server_data". On lazy load it registers an "update_data"
 * receiver and, if a ping map is cached, fills the list at once; otherwise a later reload pings
 * every server on its own thread and shows the results two seconds later. A picked server goes
 * back to the hosting LineActivity as its result, and that activity finishes. The regular tab also
 * loads a native ad into the list's first entry through a Handler, and purchase callbacks verify
 * orders, store user status and open VIP screens.
 */
package app.line;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.core.ConfigManager;
import app.core.KvStore;
import app.core.ObserverRegistry;
import app.core.PurchaseManager;
import app.core.ServiceParser;
import com.uniteman.ads.NativeAdManager;
import com.uniteman.ads.view.NativeAdViewBuilder;
import com.uniteman.common.SdkBootstrap;
import um.thread.UiHandler;
import um.util.DimenUtil;
import um.util.JsonHelper;
import um.util.PingUtil;
import um.model.ConfigModel;
import um.model.LineModel;
import um.model.UserStatusModel;
import um.model.VpnServiceModel;
import um.ui.base.BaseFragment;
import um.ui.dialog.RetryTipsActivity;
import um.ui.listener.VisibilityListener;
import um.ui.vip.VipActivity;
import um.ui.vip.VipDetailActivity;
import um.ui.widget.SignalView;

public class LineFragment extends BaseFragment implements VisibilityListener, LineAdapter.OnItemClickListener {

    private AdLoadHandler adHandler;
    private LineActivity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LineAdapter adapter;
    private RelativeLayout selectLayout;
    private TextView selectHint;
    private FrameLayout signalContainer;
    private TextView vipTrialView;
    private TextView statusView;
    // 1 for the premium tab, 0 for the regular one
    private int lineType;
    /**
     * Rebuilt from JSON on each load, then filtered in place by showServers to this tab's type, so
     * its positions are the ones onItemClick and selectFastest use.
     */
    private List<VpnServiceModel> servers;
    /**
     * Counts failed verifications since the last purchase; only the first three get a retry offer.
     */
    private int retryCount;
    private ProgressDialog progressDialog;
    private BroadcastReceiver updateReceiver;
    /**
     * Index 0 is always the placeholder added in initData, which later holds the ad view; server
     * entries follow it.
     */
    private List<LineModel> lineModels;
    private NativeAdManager nativeAd;
    private MMKV mmkv;
    /**
     * Registered with PurchaseManager in initData and removed in onDestroyView.
     */
    private PurchaseManager.PurchaseListener verifyListener = new PurchaseManager.PurchaseListener() {
        @Override
        public void onVerified() {
            // The status request answers through onUserStatus below.
            PurchaseManager.getInstance().fetchUserStatus();
        }

        @Override
        public void onUserStatus(final UserStatusModel userStatus) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // Copies the server status into MMKV keys; "enable_premium" is then read by
            // selectFastest, onItemClick, showServers and loadAd.
            MMKV mmkv = KvStore.getInstance().getStore();
            mmkv.encode("remain_seconds", userStatus.getR_secs());
            mmkv.encode("enable_premium", userStatus.isEnable_premium());
            mmkv.encode("enable_rate", userStatus.isEnable_rate());
            mmkv.encode("enable_sign_in", userStatus.isEnable_signin());
            mmkv.encode("enable_like_us", userStatus.isEnable_facebook_share());
            mmkv.encode("enable_feedback", userStatus.isEnable_feedback_bonus());
            mmkv.encode("enable_rewarded_video", userStatus.isEnable_rewarded_video());
            // Stored inverted: ads enabled on the server means disable_ad is false.
            mmkv.encode("disable_ad", !userStatus.isEnable_ad());
            mmkv.encode("expired_day", userStatus.getS_expiry());
            if (PurchaseManager.getInstance().isAutoRenewing()) {
                SdkBootstrap.setDebugMode(!userStatus.isEnable_ad());
            }
            ObserverRegistry.getInstance().notifyStateChanged(userStatus.isEnable_premium());
            Intent intent = new Intent(activity, VipDetailActivity.class);
            intent.putExtra("success", true);
            startActivity(intent);
        }

        @Override
        public void onError(final String msg) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            Intent intent = new Intent(activity, VipDetailActivity.class);
            intent.putExtra("success", true);
            startActivity(intent);
        }

        @Override
        public void onPurchased() {
            // The fragment may have no host activity by the time the purchase completes.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            retryCount = 0;
            // Verification starts only for a paid order; the dialog can't be dismissed by the user
            // and stays until a later callback cancels it.
            if (PurchaseManager.getInstance().isOrderPaid()) {
                progressDialog = ProgressDialog.show(activity, "", getString(R.string.vip_verifying));
                progressDialog.setCancelable(false);
                PurchaseManager.getInstance().verifyPurchase();
            }
        }

        @Override
        public void onVerifyFailed(final int responseCode) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // Only these three codes open the retry screen; any other code just closes the dialog.
            if (responseCode == 3 || responseCode == 99 || responseCode == -1) {
                Intent intent = new Intent(activity, RetryTipsActivity.class);
                // With retryCount at 0, 1 or 2 the screen offers a retry; from the fourth failure
                // on it opens without that extra.
                if (retryCount < 3) {
                    intent.putExtra("retry", true);
                }
                retryCount++;
                // Request code 293 is matched in onActivityResult, which verifies again on
                // RESULT_OK.
                startActivityForResult(intent, 293);
            }
        }
    };

    /**
     * The type goes into the arguments so it survives recreation; initData reads it back.
     */
    public static LineFragment newInstance(final int type) {
        LineFragment fragment = new LineFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The field stays null when the host is not a LineActivity.
        if (context instanceof LineActivity) {
            activity = (LineActivity) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // bindViews must run before initViews, which wires listeners onto the bound views.
        View root = inflater.inflate(R.layout.fragment_line, container, false);
        bindViews(root);
        initData();
        initViews();
        return root;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        resetState();
        // Without a cached ping map the list stays empty here until an "update_data" broadcast or
        // a visibility change calls loadServers.
        if (ConfigManager.getInstance().getPingMap() != null) {
            loadServers();
        }
        // Only the regular tab shows an ad.
        if (lineType == 0) {
            loadAd();
        }
    }

    private void resetState() {
        // This registers again on every lazy load. Only the last receiver is kept for the
        // unregister in onDestroyView().
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent data) {
                if (data != null && data.getAction().equals("update_data")) {
                    loadServers();
                }
            }
        };
        activity.registerReceiver(updateReceiver, new IntentFilter("update_data"));
    }

    private void initViews() {
        adapter = new LineAdapter(activity);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        selectHint.setText(Html.fromHtml(getString(R.string.select_the_fastest_server)));
        // Tapping the banner returns the server with the lowest ping.
        selectLayout.setOnClickListener(v -> selectFastest(v));
        adHandler = new AdLoadHandler(this);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            stopRefreshing();
        });
        vipTrialView.setOnClickListener(v -> onVipTrialClick(v));
    }

    private void selectFastest(View v) {
        // Non-premium users on the premium tab are sent to the VIP screen instead of getting a
        // server.
        if (lineType == 1 && !mmkv.decodeBool("enable_premium", false)) {
            startActivity(new Intent(activity, VipActivity.class));
            return;
        }
        if (servers == null || servers.isEmpty()) {
            return;
        }
        // Linear scan for the smallest ping; ties keep the earlier server, so pings [120, 80, 80]
        // pick position 1.
        int position = 0;
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).getPing() < servers.get(position).getPing()) {
                position = i;
            }
        }
        Intent data = new Intent();
        data.putExtra("data", servers.get(position));
        // fastConnect is 1 here and 0 in onItemClick, telling the caller how the server was
        // chosen.
        data.putExtra("fastConnect", 1);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * The spinner stops at once; the reload is left to the activity's loadConfig.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
        activity.loadConfig();
    }

    private static void onVipTrialClick(View v) {
        // Starts the purchase flow, whose outcome arrives in verifyListener.
        PurchaseManager.getInstance().launchPurchase("1month");
    }

    /**
     * Holds the fragment weakly so a pending message doesn't keep it alive; any message, whatever
     * its what value, renders the ad.
     */
    private static class AdLoadHandler extends Handler {
        private WeakReference<Fragment> fragmentWeakReference;

        AdLoadHandler(final Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (fragmentWeakReference != null && fragmentWeakReference.get() != null) {
                ((LineFragment) fragmentWeakReference.get()).loadNativeAd();
            }
        }
    }

    private void loadNativeAd() {
        // The rendered ad is wrapped in a new FrameLayout, which becomes the view of list entry 0.
        FrameLayout parent = new FrameLayout(getContext());
        int layoutId = R.layout.uniteman_layout_native_ad;
        NativeAdViewBuilder builder = new NativeAdViewBuilder(layoutId)
                .setTitle(R.id.native_ad_title)
                .setBody(R.id.native_ad_body)
                .setCallToAction(R.id.native_ad_call_to_action)
                .setSponsoredLabel(R.id.native_ad_sponsored_label)
                .setIconFb(R.id.native_ad_icon_fb)
                .setIconAdmob(R.id.native_ad_icon_admob)
                .setMediaFb(R.id.native_ad_media_fb)
                .setMediaAdmob(R.id.native_ad_media_admob)
                .setAdChoices(R.id.ad_choices_container);
        View adView = nativeAd.render(parent, builder.build());

        parent.removeAllViews();
        parent.addView(adView);
        // the first list entry is the ad slot
        LineModel model = lineModels.get(0);
        model.setView(parent);
        lineModels.set(0, model);
        // Resubmits the whole list so the adapter shows the filled ad slot.
        adapter.setItems(lineModels);
    }

    private void loadAd() {
        // Premium users get no ad request at all.
        if (KvStore.getInstance().getStore().decodeBool("enable_premium", false)) {
            return;
        }
        nativeAd = new NativeAdManager();
        nativeAd.load("YOUR_NATIVE_AD_UNIT_ID", new NativeAdManager.NativeAdListener() {

            @Override
            public void onLoaded(NativeAdManager nativeAd) {
                if (adHandler != null) {
                    // Hands rendering to the handler, created in initViews on the main thread,
                    // instead of running it inside the ad callback.
                    adHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(NativeAdManager nativeAd, String error) {

            }

            @Override
            public void onClicked(NativeAdManager nativeAd) {

            }

            @Override
            public void onImpression(NativeAdManager nativeAd) {

            }

        });
    }

    private void loadServers() {
        // A missing or empty value leaves servers and the list as they were.
        String serverData = mmkv.decodeString("server_data", "");
        if (TextUtils.isEmpty(serverData)) {
            return;
        }
        Type listType = new TypeToken<ArrayList<ConfigModel>>() {
        }.getType();
        List<ConfigModel> list = JsonHelper.getInstance().fromJson(serverData, listType);
        // A null result stops here, so the list keeps its previous content.
        servers = ServiceParser.buildServices(list);
        if (servers == null) {
            return;
        }
        // A cached map is applied by server name; names missing from it get 999.
        if (ConfigManager.getInstance().getPingMap() == null) {
            pingServers(true);
        } else {
            Map<String, Integer> map = ConfigManager.getInstance().getPingMap();
            for (VpnServiceModel server : servers) {
                Integer ping = map.get(server.getName());
                if (ping != null) {
                    server.setPing(ping);
                } else {
                    // 999 marks a server without a measured ping
                    server.setPing(999);
                }
            }
            showServers();
        }
    }

    private void pingServers(final boolean showConfig) {
        for (final VpnServiceModel server : servers) {
            // One thread per server; each writes its ping straight into the shared server object.
            new Thread(() -> pingServer(server)).start();
        }
        // Waits a fixed 2 seconds rather than joining the threads, so savePingResults reads
        // whatever pings are set by then.
        UiHandler.postDelayed(() -> savePingResults(showConfig), 2000);
    }

    private static void pingServer(VpnServiceModel server) {
        // The measured value replaces the server's ping even if the list has since been rebuilt.
        int ping = PingUtil.ping(server.getIp(), 1, 1);
        server.setPing(ping);
    }

    private void savePingResults(final boolean showConfig) {
        ArrayMap<String, Integer> result = new ArrayMap<>();
        for (VpnServiceModel server : servers) {
            // A ping still at 0 when this runs counts as unmeasured and becomes 999.
            if (server.getPing() == 0) {
                server.setPing(999);
            }
            // Keyed by name, so servers sharing a name keep only the last ping.
            result.put(server.getName(), server.getPing());
        }
        ConfigManager.getInstance().savePingMap(result);
        // The timestamp is saved together with the fresh map.
        ConfigManager.getInstance().saveTimestamp(System.currentTimeMillis());
        if (showConfig) {
            showServers();
        }
    }

    private void showServers() {
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
        if (lineType == 0) {
            // Regular tab drops premium servers; the premium tab below keeps only premium ones.
            Iterator<VpnServiceModel> iterator = servers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isPremium()) {
                    iterator.remove();
                }
            }
        } else {
            Iterator<VpnServiceModel> iterator = servers.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().isPremium()) {
                    iterator.remove();
                }
            }
        }
        // With nothing left after filtering, the list and header views keep their previous state.
        if (servers.isEmpty()) {
            return;
        }
        // Keeps the ad slot at index 0 and drops old server entries so repeated loads don't append
        // duplicates.
        if (lineModels.size() > 1) {
            LineModel model = lineModels.get(0);
            lineModels.clear();
            lineModels.add(model);
        }
        statusView.setVisibility(View.GONE);
        // The trial button shows only on the premium tab for users without premium.
        vipTrialView.setVisibility(
                !mmkv.decodeBool("enable_premium") && lineType != 0 ? View.VISIBLE : View.GONE);
        // Locked premium list: left unsorted, signal fixed at level 4, and the status text shown
        // instead of the fastest-server banner.
        if (lineType == 1 && !mmkv.decodeBool("enable_premium", false)) {
            for (VpnServiceModel server : servers) {
                lineModels.add(new LineModel(server.getName(), server.getDesc(),
                        server.isPremium(), server.getPing(), server.getFlag(), null));
            }
            adapter.setItems(lineModels);
            if (signalContainer.getChildCount() > 0) {
                signalContainer.removeAllViews();
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            SignalView view = new SignalView(activity, 4);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimenUtil.dpToPx(20), DimenUtil.dpToPx(14));
            view.setLayoutParams(params);
            signalContainer.addView(view);
            statusView.setVisibility(View.VISIBLE);
        } else {
            // Sorted by ascending ping so servers.get(0) is the fastest.
            Collections.sort(servers, (o1, o2) -> compareByPing(o1, o2));
            for (VpnServiceModel server : servers) {
                lineModels.add(new LineModel(server.getName(), server.getDesc(),
                        server.isPremium(), server.getPing(), server.getFlag(), null));
            }
            adapter.setItems(lineModels);
            if (signalContainer.getChildCount() > 0) {
                signalContainer.removeAllViews();
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Fastest ping mapped to a signal level: ping 120 gives 879 / 250 + 1 = 4, ping 600
            // gives 399 / 250 + 1 = 2, ping 999 gives 1.
            int level = (999 - servers.get(0).getPing()) / 250 + 1;
            SignalView view = new SignalView(activity, level);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimenUtil.dpToPx(20), DimenUtil.dpToPx(14));
            view.setLayoutParams(params);
            signalContainer.addView(view);
            selectLayout.setVisibility(View.VISIBLE);
        }
    }

    private static int compareByPing(final VpnServiceModel o1, final VpnServiceModel o2) {
        // Negative when o1 has the smaller ping, giving ascending order.
        return o1.getPing() - o2.getPing();
    }

    private void bindViews(final View root) {
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        selectLayout = root.findViewById(R.id.select);
        signalContainer = root.findViewById(R.id.fl);
        selectHint = root.findViewById(R.id.name);
        vipTrialView = root.findViewById(R.id.vip_trail);
        statusView = root.findViewById(R.id.status);
    }

    @Override
    public void onItemClick(final int position) {
        // Same premium gate as selectFastest.
        if (lineType == 1 && !mmkv.decodeBool("enable_premium", false)) {
            startActivity(new Intent(activity, VipActivity.class));
            return;
        }
        // position indexes servers directly; out-of-range taps are ignored.
        if (servers == null || servers.isEmpty() || position >= servers.size()) {
            return;
        }
        try {
            Intent data = new Intent();
            data.putExtra("data", servers.get(position));
            data.putExtra("fastConnect", 0);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        mmkv = KvStore.getInstance().getStore();
        Bundle arguments = getArguments();
        if (arguments != null) {
            lineType = arguments.getInt("type");
        }
        lineModels = new ArrayList<>();
        // Placeholder that reserves index 0 for the ad slot before any servers arrive.
        lineModels.add(new LineModel());
        // Both registrations are undone in onDestroyView.
        PurchaseManager.getInstance().addListener(verifyListener);
        ObserverRegistry.getInstance().addListener(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Retry accepted on the retry screen: verify the same purchase again.
        if (requestCode == 293 && resultCode == Activity.RESULT_OK) {
            PurchaseManager.getInstance().verifyPurchase();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (nativeAd!= null){
            nativeAd.destroy();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (updateReceiver != null) {
            // Unregisters the receiver stored by the last resetState call.
            activity.unregisterReceiver(updateReceiver);
        }
        if (adHandler != null) {
            // Drops pending ad messages so loadNativeAd can't run after the views are gone.
            adHandler.removeCallbacksAndMessages(null);
        }
        if (verifyListener != null) {
            PurchaseManager.getInstance().removeListener(verifyListener);
        }
        ObserverRegistry.getInstance().removeListener(this);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Reloads the list each time the tab becomes visible.
        if (visible) {
            loadServers();
        }
    }
}
