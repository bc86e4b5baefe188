// Stand-in for the ad service's AdView, which the registries here do not serve: a plain banner
// with the word "Ad", no network and no ad content. It calls the listener as the service does:
// onAdLoaded on the main looper after loadAd, onAdOpened then onAdLeftApplication on a tap,
// onAdClosed on the next resume after that; once destroyed it calls nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize = AdSize.BANNER;
    private AdListener listener = new AdListener() {};
    private boolean left;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (destroyed) return;
                left = true;
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The unit id is ignored, and loadAd works without one, unlike the real AdView, which needs
     * the ad size and unit id set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!destroyed) listener.onAdLoaded();
            }
        });
    }

    /**
     * Empty in this stub; the real AdView pauses its ad here.
     */
    public void pause() {
    }

    public void resume() {
        if (left && !destroyed) {
            left = false;
            listener.onAdClosed();
        }
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density));
    }
}
