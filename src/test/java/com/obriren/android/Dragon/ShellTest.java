/*
 * Checks the main activity shell through Launch: the launch layout and splash, forwarding of
 * lifecycle and input to Unity, intent replacement, reward videos, the banner board, external link
 * opening and showing the splash again. Most checks read Unity's or an SDK's log tag, or the
 * activity and intent that Launch recorded in last and opened.
 */
package com.obriren.android.Dragon;

import static com.obriren.android.Dragon.Launch.call;
import static com.obriren.android.Dragon.Launch.log;
import static com.obriren.android.Dragon.Launch.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.velvolor.android.RewardVideoActivity;
import com.velvolor.android.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The splash must finish with RESULT_FIRST_USER + 1 and the result extra splashFinish; this is
     * checked after launch and after _DoCallAD.
     */
    static void assertSplashFinished() {
        assertTrue(Launch.last instanceof SplashActivity);
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(Launch.last).getResultCode());
        assertEquals("splashFinish", shadowOf(Launch.last).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void launchShowsUnityAndTheSplash() throws Exception {
        Launch.start(null);
        FrameLayout content = main.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(main, UnityPlayer.currentActivity);
        assertTrue(log("UMGameAgent").contains("init"));
        assertTrue(log("ADShow").contains("setNativeVersion 2.0"));
        assertSplashFinished();
        // Launching alone sends no message to Unity.
        assertFalse(log("Unity").contains("UnitySendMessage"));
    }

    @Test
    public void lifecycleAndInputReachUnity() throws Exception {
        Launch.start(null);
        Launch.game.pause().resume().stop().start();
        main.onLowMemory();
        main.onConfigurationChanged(new Configuration());
        main.onWindowFocusChanged(true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        main.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        main.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        // The three key events, the last being the multi-character form, and the two motion events
        // each reach Unity as injectEvent, after the lifecycle steps in the order they ran.
        assertTrue(log("Unity").endsWith("pause\nresume\nstop\nstart\nlowMemory\nconfigurationChanged 0\nwindowFocusChanged true\n"
                + "injectEvent KeyEvent\ninjectEvent KeyEvent\ninjectEvent KeyEvent\ninjectEvent MotionEvent\ninjectEvent MotionEvent\n"));
        assertTrue(log("UMGameAgent").contains("onPause\nonResume"));
    }

    @Test
    public void newIntentReplacesTheIntent() throws Exception {
        Launch.start(null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dwtd://open"));
        Launch.game.newIntent(link);
        // After newIntent, getIntent returns the new intent, so its data is visible to later code.
        assertEquals(link.getData(), main.getIntent().getData());
    }

    @Test
    public void rewardVideosAnswerUnityWithTheTag() throws Exception {
        Launch.start(null);
        // Each pair maps the name Unity sends to the tag extra the reward activity receives.
        // Afterwards Unity hears SDKVideoBack with the original name.
        String[][] cases = {{"DoubleCoin_Over", "shuangbei"}, {"DisCount", "zhekou"}, {"CommonLive", "fuhuo"}, {"AwardCoin", "jinbi"}};
        for (String[] c : cases) {
            call("SDKVideoShow " + c[0]);
            assertTrue(Launch.last instanceof RewardVideoActivity);
            assertEquals(c[1], Launch.last.getIntent().getStringExtra("GDTMVAD"));
            assertTrue(c[0], log("Unity").endsWith("UnitySendMessage Managers SDKVideoBack " + c[0] + "\n"));
        }
        Activity before = Launch.last;
        // An unknown name starts no activity and sends nothing back.
        call("SDKVideoShow Unknown");
        assertSame(before, Launch.last);
        assertFalse(log("Unity").contains("SDKVideoBack Unknown"));

        // an ad that fails to be made or to load still ends the video
        for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("GDTMVAD", "")}) {
            // A missing tag and an empty tag both still finish with MovieFinish.
            Activity failed = Robolectric.buildActivity(RewardVideoActivity.class, intent).setup().get();
            Launch.settle();
            assertEquals("MovieFinish", shadowOf(failed).getResultIntent().getStringExtra("result"));
        }
    }

    @Test
    public void bannerShowsInsideTheBoard() throws Exception {
        // Fixes the screen at 1920x1080 dp at mdpi, where one pixel is one dp, so the asserted
        // sizes hold exactly.
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-mdpi");
        Launch.start(null);
        // Before F_InitBannerGDT there is no container, so showing the banner logs onNoAD and
        // toasts instead.
        call("F_showBanner_GDT");
        assertTrue(log("AD_DEMO").contains("Banner onNoAD"));
        assertEquals("no banner container", ShadowToast.getTextOfLatestToast());

        call("F_InitBannerGDT 0,0");
        FrameLayout root = (FrameLayout) ((FrameLayout) main.findViewById(android.R.id.content)).getChildAt(1);
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        // On this screen the board is 384x160 at top margin 180, and the banner inside it is
        // 352x128 at left margin 27.
        assertEquals("384x160 180", rootParams.width + "x" + rootParams.height + " " + rootParams.topMargin);
        assertEquals(com.obriren.android.dwtd.R.drawable.board_bg, shadowOf(root.getChildAt(0).getBackground()).getCreatedFromResId());
        FrameLayout banner = (FrameLayout) root.getChildAt(1);
        FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals("352x128 27", bannerParams.width + "x" + bannerParams.height + " " + bannerParams.leftMargin);

        call("F_showBanner_GDT");
        call("doRefreshBanner");
        assertEquals(1, banner.getChildCount());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        call("BannerOperation01 false");
        assertEquals(View.GONE, root.getVisibility());
        call("BannerOperation01 true");
        assertEquals(View.VISIBLE, root.getVisibility());
        ((UnityPlayerActivity) main).onClick(root);
        assertEquals(0, banner.getChildCount());
        call("doRefreshBanner");
        call("doCloseBanner");
        assertEquals(0, banner.getChildCount());
        // Closing also drops the activity's bannerAD reference.
        assertNull(((UnityPlayerActivity) main).bannerAD);
    }

    @Test
    public void jumpOpensTapTapOrTheWeb() throws Exception {
        Launch.start(null);
        call("WWWJumpURL x");
        assertEquals("https", Launch.opened.getData().getScheme());
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        shadowOf(main.getPackageManager()).installPackage(tapTap);
        call("WWWJumpURL x");
        assertEquals("taptap://taptap.com/app?app_id=165929&source=outer", Launch.opened.getDataString());
    }

    @Test
    public void doCallAdShowsTheSplashAgain() throws Exception {
        Launch.start(null);
        Activity first = Launch.last;
        call("_DoCallAD x");
        // _DoCallAD builds a new splash activity, distinct from the one at launch, and it finishes
        // the same way.
        assertFalse(first == Launch.last);
        assertSplashFinished();
    }
}
