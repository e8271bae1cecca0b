/*
 * Adapts the Google Mobile Ads rewarded video instance to the AdVideo base. realCreate obtains the
 * instance for the activity, remembers the ad unit id and installs a listener that turns its
 * events into numeric AdListener callbacks. Load, show, resume, pause and destroy then all act on
 * that instance, and every one of them except load first runs the base-class step.
 */
package com.veldaro.sdk.ad.admob;

import android.app.Activity;

import com.veldaro.sdk.core.base.ad.AdVideo;
import com.veldaro.sdk.core.base.listener.AdListener;
import com.veldaro.sdk.core.utils.LogUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;

public class AdMobAdVideo extends AdVideo {

    private static final String TAG = "AD_ADMOB";
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Kept because the rewarded video load call takes the ad unit id on every request, while the
     * interstitial binds its id once at creation.
     */
    private String slotId;
    /**
     * Set by onRewarded, then read and cleared in onRewardedVideoAdClosed, so one show reports at
     * most one rewarded close.
     */
    private boolean isRewarded = false;

    @Override
    public void initPlugin() {
        LogUtils.v(TAG, "AdMobAdVideo::initPlugin()");
    }

    @Override
    protected boolean realIsReady() {
        // True as soon as realCreate has obtained the instance, whether or not an ad has finished
        // loading.
        return null != rewardedVideoAd;
    }

    @Override
    protected void realCreate(Activity activity, String info, final AdListener listener) throws Exception {
        slotId = info;
        LogUtils.v(TAG, "AdMobAdVideo::create() -> info : " + info);
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                listener.onCallback(10000, null);
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                LogUtils.v(TAG, "AdMobAdVideo::create() --> onRewardedVideoAdClosed() -> isRewarded : " + isRewarded);
                // A close after a reward reports 10007 and any other close reports 10006.
                // Resetting the flag keeps a reward from carrying over into the next show.
                if (isRewarded) {
                    listener.onCallback(10007, null);
                } else {
                    listener.onCallback(10006, null);
                }
                isRewarded = false;
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                isRewarded = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                listener.onCallback(10005, null);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                listener.onCallback(10002, i + "");
            }
        });
    }

    @Override
    protected void realLoadAd(Map<String, Object> ext) throws Exception {
        // Uses the id saved in realCreate. If realCreate has not run, rewardedVideoAd is null and
        // this call throws.
        rewardedVideoAd.loadAd(slotId, new AdRequest.Builder().build());
    }

    @Override
    protected void realShowAd() throws Exception {
        super.realShowAd();
        rewardedVideoAd.show();
    }

    @Override
    protected void realResume() throws Exception {
        super.realResume();
        rewardedVideoAd.resume();
    }

    @Override
    protected void realPause() throws Exception {
        super.realPause();
        rewardedVideoAd.pause();
    }

    @Override
    protected void realDestroy() throws Exception {
        super.realDestroy();
        rewardedVideoAd.destroy();
    }
}
