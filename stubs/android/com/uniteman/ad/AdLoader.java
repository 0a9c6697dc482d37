/*
 * Stand-in for the interstitial ad SDK, which cannot be had here: a load succeeds at once with a
 * blank ad, and show() shows nothing.
 */
package com.uniteman.ad;

import android.content.Context;

public class AdLoader {

    public void load(Context context, String unitId, Callback callback) {
        callback.onAdLoaded(this);
    }

    public void show() {
    }

    public interface Callback {
        void onAdLoaded(AdLoader loader);

        void onAdLoadFailed(AdLoader loader, String reason);

        void onAdClosed(AdLoader loader);

        void onAdClicked(AdLoader loader);

        void onAdImpression(AdLoader loader);
    }
}
