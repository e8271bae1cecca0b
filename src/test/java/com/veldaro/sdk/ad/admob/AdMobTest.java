/*
 * Drives the AdMob adapter's SDK, interstitial and rewarded video classes under Robolectric, with
 * stub Google Mobile Ads classes underneath. Each test checks the codes the adapter reports to a
 * recording AdListener. Each test calls create, loadAd and showAd in the order the core's AdPlugin
 * exposes them, then re-creates with an empty unit id to reach the failure path. JUnit makes a new
 * instance for each test method, so the activity, listener and StringBuilder fields start fresh in
 * every test.
 */
package com.veldaro.sdk.ad.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obriren.android.Dragon.Launch;
import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.base.listener.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Calls the adapter as its ad SDK core does.
@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final StringBuilder callbacks = new StringBuilder();
    /**
     * Writes each callback as "code value" on its own line, so one assertion can compare the whole
     * sequence; a null value prints as null.
     */
    final AdListener listener = (code, value) -> callbacks.append(code).append(' ').append(value).append('\n');
    final Map<String, Object> none = new HashMap<>();

    @Test
    public void sdkInitialisesMobileAdsWithTheAppId() throws Exception {
        // AdSDK.init passes APCore's context to isSDKAvaliable and calls realInit only when that
        // returns true, so the context has to be set first.
        APCore.setContext(RuntimeEnvironment.getApplication());
        AdMobSDK sdk = new AdMobSDK();
        sdk.init(Collections.singletonMap("appID", "app-1"));
        // The stub MobileAds.initialize logs "initialize " plus its app code under the tag
        // MobileAds, so this shows the appID entry reached it.
        assertTrue(Launch.log("MobileAds").contains("initialize app-1"));
        assertTrue(sdk.isSDKAvaliable(activity));
        assertEquals("admob", sdk.getKeyPrefix());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        AdMobAdInterstitial interstitial = new AdMobAdInterstitial();
        interstitial.create(activity, "unit-1", listener);
        interstitial.loadAd(none);
        // The stub ads post every callback to a main-looper Handler, so none reaches the listener
        // during loadAd or showAd themselves.
        Launch.settle();
        interstitial.showAd();
        Launch.settle();
        // An empty unit id makes the stub fail the load with AdRequest.ERROR_CODE_INVALID_REQUEST,
        // which is 1; this is the value expected on the last line.
        interstitial.create(activity, "", listener);
        interstitial.loadAd(none);
        Launch.settle();
        assertEquals("10000 null\n10006 null\n10002 1\n", callbacks.toString());
    }

    @Test
    public void videoRewardsOnceAndReachesTheAd() throws Exception {
        AdMobAdVideo video = new AdMobAdVideo();
        video.create(activity, "unit-2", listener);
        video.loadAd(none);
        Launch.settle();
        assertTrue(video.isReady());
        video.showAd();
        Launch.settle();
        // a close without a reward
        Field ad = AdMobAdVideo.class.getDeclaredField("rewardedVideoAd");
        ad.setAccessible(true);
        Field rewardListener = RewardedVideoAd.class.getDeclaredField("listener");
        rewardListener.setAccessible(true);
        ((RewardedVideoAdListener) rewardListener.get(ad.get(video))).onRewardedVideoAdClosed();
        video.resume();
        video.pause();
        video.destroy();
        // The stub logs resume, pause and destroy under its own tag, so this expects the adapter
        // to forward all three, in that order.
        assertEquals("resume\npause\ndestroy\n", Launch.log("RewardedVideoAd"));

        video.create(activity, "", listener);
        video.loadAd(none);
        Launch.settle();
        assertEquals("10000 null\n10007 null\n10006 null\n10002 1\n", callbacks.toString());
    }
}
