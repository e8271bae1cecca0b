/*
 * Wraps a Google Mobile Ads InterstitialAd behind the AdInterstitial base. realCreate builds the
 * ad for the given ad unit id and bridges its listener events into numeric callbacks on the
 * supplied AdListener. realLoadAd and realShowAd then act on that same instance.
 */
package com.veldaro.sdk.ad.admob;

import android.app.Activity;

import com.veldaro.sdk.core.base.ad.AdInterstitial;
import com.veldaro.sdk.core.base.listener.AdListener;
import com.veldaro.sdk.core.utils.LogUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

/**
 * 插屏广告平台: ADMOB <br/>
 */
public class AdMobAdInterstitial extends AdInterstitial {

    private static final String TAG = "AD_ADMOB";
    /**
     * Assigned only in realCreate, so realLoadAd and realShowAd need realCreate to have run first
     * on this object.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void initPlugin() {
        LogUtils.v(TAG, "AdMobAdInterstitial::initPlugin()");
    }

    @Override
    protected void realCreate(Activity activity, String info, final AdListener listener) throws Exception {
        LogUtils.v(TAG, "AdMobAdInterstitial::create() -> info : " + info);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(info);
        // Each Google listener event is forwarded to the caller's AdListener as a numeric code.
        // The load failure passes AdMob's integer error code in string form, so 3 becomes "3".
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onCallback(10006, null);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                listener.onCallback(10002, i + "");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                listener.onCallback(10005, null);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onCallback(10000, null);
            }
        });
    }

    @Override
    protected void realLoadAd(Map<String, Object> ext) throws Exception {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void realShowAd() throws Exception {
        // The base-class step runs before the ad is shown.
        super.realShowAd();
        interstitialAd.show();
    }
}
