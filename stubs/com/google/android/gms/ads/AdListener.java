// Stand-in for the ad service's AdListener, which the registries here do not serve: the four
// callbacks that baroMeter overrides, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}
}
