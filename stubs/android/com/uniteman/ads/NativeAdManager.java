/*
 * Stand-in for the native ad SDK, which cannot be had here: a load succeeds at once with a blank
 * ad, and render inflates the given ad layout as it is.
 */
package com.uniteman.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uniteman.ads.view.NativeAdViewBuilder;

public class NativeAdManager {

    public void load(String unitId, NativeAdListener listener) {
        listener.onLoaded(this);
    }

    public View render(ViewGroup parent, NativeAdViewBuilder builder) {
        return LayoutInflater.from(parent.getContext()).inflate(builder.getLayoutId(), parent, false);
    }

    public void destroy() {
    }

    public interface NativeAdListener {
        void onLoaded(NativeAdManager nativeAd);

        void onError(NativeAdManager nativeAd, String error);

        void onClicked(NativeAdManager nativeAd);

        void onImpression(NativeAdManager nativeAd);
    }
}
