/*
 * Throttles a broadcast callback so that, at most once per five minutes, it checks the key-value
 * store for a change of calendar day and then reports the previous day's connected time. onReceive
 * keeps the throttle timestamp and calls checkDateChange. Both share the store held in a field,
 * which onReceive must fill first.
 */
package um.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.Analytics;
import app.core.KvStore;

public class TimeTickReceiver extends BroadcastReceiver {

    private MMKV storage;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onReceive(Context context, Intent intent) {
        storage = KvStore.getInstance().getStore();
        long currentTime = System.currentTimeMillis();
        long lastTime = storage.decodeLong("last_time", 0L);
        // The very first call only records the time, so the date check starts with the next call
        // at least 300000 ms later.
        if (lastTime == 0L) {
            storage.encode("last_time", currentTime);
        } else if (currentTime - lastTime >= 300000L) {
            // Checked at most once every five minutes
            storage.encode("last_time", currentTime);
            checkDateChange();
        }
    }

    private void checkDateChange() {
        String today = dateFormat.format(new Date(System.currentTimeMillis()));
        String storedDate = storage.decodeString("current_date", "");
        if (TextUtils.isEmpty(storedDate)) {
            storage.encode("current_date", today);
            storedDate = today;
        }
        if (!today.equals(storedDate)) {
            storage.encode("current_date", today);
            Analytics.getInstance().reportDailyConnectedTime(storedDate);
            storage.encode("current_day_connected_time", 0);
            storage.encode("connected_start_time", System.currentTimeMillis());
        }
    }
}
