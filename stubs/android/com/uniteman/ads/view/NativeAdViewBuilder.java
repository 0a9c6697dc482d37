/*
 * Stand-in for the native ad SDK's view binder (see NativeAdManager): it names the ad layout and
 * the views in it that a real ad would fill; the blank ad of the stand-in fills none.
 */
package com.uniteman.ads.view;

public class NativeAdViewBuilder {

    private final int layoutId;

    public NativeAdViewBuilder(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public NativeAdViewBuilder setTitle(int viewId) {
        return this;
    }

    public NativeAdViewBuilder setBody(int viewId) {
        return this;
    }

    public NativeAdViewBuilder setCallToAction(int viewId) {
        return this;
    }

    public NativeAdViewBuilder setSponsoredLabel(int viewId) {
        return this;
    }

    public NativeAdViewBuilder setIconFb(int viewId) {
        return this;
    }

    public NativeAdViewBuilder setIconAdmob(int viewId) {
        return this;
    }

    public NativeAdViewBuilder setMediaFb(int viewId) {
        return this;
    }

    public NativeAdViewBuilder setMediaAdmob(int viewId) {
        return this;
    }

    public NativeAdViewBuilder setAdChoices(int viewId) {
        return this;
    }

    public NativeAdViewBuilder build() {
        return this;
    }
}
