// Stand-in for the ad SDK (an ad service, not rebuilt): reward videos and banners answer on the main looper.
package com.finder.ij.h;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

public class ADShow {
    private static final String TAG = "ADShow";
    private static final ADShow instance = new ADShow();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static ADShow getInstance() { return instance; }

    // the stand-in has no debug log
    public static void setDebug(boolean debug) { }

    public static void setNativeVersion(Context context, float version) {
        Log.i(TAG, "setNativeVersion " + version);
    }

    public ADReward addRewardVideo(Activity activity, boolean landscape, String placement, ADRewardListener listener) {
        if (placement == null) throw new IllegalArgumentException("no placement");
        return new ADReward(placement, listener);
    }

    public ADBanner addBanner(Activity activity, ViewGroup container, boolean autoShow, ADListener listener) {
        return new ADBanner(activity, container, listener);
    }

    public static class ADReward {
        private final String placement;
        private final ADRewardListener listener;

        ADReward(String placement, ADRewardListener listener) {
            this.placement = placement;
            this.listener = listener;
        }

        public void loadAd() {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (placement.isEmpty()) {
                        listener.onError(new ADError(1, "no placement"));
                    } else {
                        listener.onSuccess();
                    }
                }
            });
        }

        public void showAd() {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReward();
                    listener.onClose();
                }
            });
        }
    }

    public static class ADBanner {
        private final Activity activity;
        private final ViewGroup container;
        private final ADListener listener;
        private TextView view;
        private float titleFontSize;
        private int background;

        ADBanner(Activity activity, ViewGroup container, ADListener listener) {
            this.activity = activity;
            this.container = container;
            this.listener = listener;
        }

        // the plain banner has no refresh, close button or subtitle
        public void setRefresh(int seconds) { }
        public void setShowClose(boolean showClose) { }
        public void setSubtitleFontSize(float size) { }
        public void setTitleFontSize(float size) { titleFontSize = size; }
        public void setBackgroupColor(String color) { background = Color.parseColor(color); }

        public void loadAd() {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (container == null) {
                        listener.onError(new ADError(2, "no banner container"));
                        return;
                    }
                    view = new TextView(activity);
                    view.setText("Ad");
                    view.setTextSize(titleFontSize);
                    view.setBackgroundColor(background);
                    container.addView(view);
                    Log.i(TAG, "banner shown");
                    listener.onSuccess();
                }
            });
        }

        public void removeBanner() {
            if (view != null) {
                container.removeView(view);
                view = null;
            }
        }
    }
}
