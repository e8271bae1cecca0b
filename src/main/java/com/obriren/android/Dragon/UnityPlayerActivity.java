/*
 * Hosts the Unity player as the whole content view and forwards each lifecycle, configuration,
 * focus and input event to it, then layers ads and Umeng game analytics on top. At launch it
 * records the screen size, starts analytics and opens a splash ad activity for result. Reward
 * videos also run in a separate activity for result. When one reports MovieFinish, the tag saved
 * in tap is sent to the Unity object Managers through SDKVideoBack. The banner sits in a small
 * framed overlay built by F_InitBannerGDT, which must run before the banner show, refresh or
 * visibility methods, because they use the layouts it creates.
 */
package com.obriren.android.Dragon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.finder.ij.h.ADError;
import com.finder.ij.h.ADListener;
import com.finder.ij.h.ADShow;
import com.velvolor.android.RewardVideoActivity;
import com.velvolor.android.SplashActivity;
import com.obriren.android.dwtd.R;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity implements View.OnClickListener, ADListener {
    /**
     * Inserted as app_id in the deep link that TransDate opens.
     */
    final String appId = "165929";
    protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code

    private static final int SPLASH_REQ_CODE = 7658900;
    /**
     * onActivityResult uses these request codes to tell the splash result from the reward video
     * result.
     */
    private static final int SPLASH_REQ_CODE_GDT = 7658901;
    private static final int SPLASH_REQ_CODE_GDTVIDEO = 7658903;
    public static boolean useSdkLogin = true;
    public static boolean debuggable = false;
    private FrameLayout.LayoutParams rootParams, bannerParams;
    ViewGroup bannerContainer;
    private FrameLayout rootLayout, bannerLayout;
    private ImageView imageView;
    ADShow.ADBanner bannerAD;
    /**
     * Web fallback that WWWJumpURL opens when the package check fails.
     */
    String url = "https://d.taptap.com/taptap/dispatch?uri=%2Fapp%3Fapp_id%3D74729%26style%3D0%26source%3Douter%257Ctaptap";
    /**
     * Cached by taptapInstalled, which only ever sets it to true.
     */
    boolean TapTapInstalled = false;
    /**
     * Tag of the latest reward video request, echoed back to Unity when a video reports
     * MovieFinish; a newer request overwrites it before an older one returns.
     */
    String tap = "";
    /**
     * Screen size in pixels, captured once in onCreate; F_InitBannerGDT sizes the banner from
     * these, and onConfigurationChanged does not refresh them.
     */
    private int mwidth, mheight;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The player fills the whole window, and taking focus lets it receive key events.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mwidth = dm.widthPixels;
        mheight = dm.heightPixels;

        UMGameAgent.init(this);

        ADShow.setNativeVersion(this, 2.0f);
        // Opens the splash ad over the game on every creation; its result comes back in
        // onActivityResult under SPLASH_REQ_CODE_GDT.
        createGDTSplash();
    }

    @Override protected void onNewIntent(Intent intent)
    {
        //To support deep linking, we need to make sure that the client can get access to
        //the last sent intent. The clients access this through a JNI api that allows them
        //to get the intent set on launch. To update that after launch we have to manually
        //replace the intent with the one caught here.
        setIntent(intent);
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        mUnityPlayer.quit();
        super.onDestroy();

        // The banner is removed after the player has quit; bannerAD is null if no banner was
        // requested or doCloseBanner cleared it.
        if (bannerAD != null) {
            bannerAD.removeBanner();
        }
    }

    @Override
    protected void onPause() {
        UMGameAgent.onPause(this);

        super.onPause();
        mUnityPlayer.pause();

    }

    @Override
    protected void onResume() {
        UMGameAgent.onResume(this);
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override protected void onStart()
    {
        super.onStart();
        mUnityPlayer.start();
    }

    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.stop();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events (repeated keys or character strings) go straight to Unity
        // here; the rest take normal dispatch and reach onKeyDown or onKeyUp, which inject them.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ? mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

    // 网页跳转：已安装 TapTap 时直接打开应用，否则打开网页
    private void WWWJumpURL (String str)
    {
        // Opens the app deep link when the package is found; otherwise it opens the url field with
        // a generic VIEW intent.
        if (taptapInstalled()) {
            TransDate();
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    private boolean taptapInstalled() {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // the flag as it was; a non-null result marks it installed.
            packageInfo = getPackageManager().getPackageInfo("com.taptap",0);
            if (packageInfo != null) {
                TapTapInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return TapTapInstalled;
    }

    private void TransDate() {
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("taptap://taptap.com/app?app_id="+appId+"&source=outer"));
        startActivity(intent);
    }

    //==============================================
    private void _DoCallAD (String adchannel)
    {

        System.out.println ("进入docallad方法");
        createGDTSplash();
    }

    //----------------------广告类模块----------------------------------------------
    private void SDKVideoShow(String  val)

    {
        System.out.println ("进入Eclipse中的_MovieAdShow方法");
        tap = val;
        // Maps the game's request tags to ad slot names: both DoubleCoin tags to shuangbei,
        // DisCount to zhekou, DayLive and CommonLive to fuhuo, and AwardCoin to jinbi. Any other
        // tag starts no video but still replaces tap.
        if(val.equals ("DoubleCoin_Store") || val.equals ("DoubleCoin_Over"))
            createRewardVideo("shuangbei");
        else if (val.equals("DisCount"))
            createRewardVideo("zhekou");
        else if (val.equals("DayLive") || val.equals("CommonLive"))
            createRewardVideo("fuhuo");
        else if (val.equals("AwardCoin"))
            createRewardVideo("jinbi");
    }

    private void createRewardVideo(String GDTMV) {
        System.out.println("进入creatGDTSplash方法");
        Intent intent = new Intent();
        intent.setClass(this, RewardVideoActivity.class);
        // RewardVideoActivity reads this GDTMVAD extra as the slot to load.
        intent.putExtra("GDTMVAD", GDTMV);
        startActivityForResult(intent,SPLASH_REQ_CODE_GDTVIDEO); // 请求激励视频广告
    }

    private void createGDTSplash() {
        System.out.println ("进入creatGDTSplash方法");
         Intent intent = new Intent();
         intent.setClass(this, SplashActivity.class);
         startActivityForResult(intent,SPLASH_REQ_CODE_GDT); // 请求开屏广告
    }

    /**
     * Each call first discards any existing banner, so repeated refreshes replace banners instead
     * of stacking them, and removal failures are only logged. The new banner goes into
     * bannerLayout, so F_InitBannerGDT must have run.
     */
    private ADShow.ADBanner getBanner() throws Exception {
        if (bannerAD != null) {
            try {
                bannerAD.removeBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //构造banner广告对象
        bannerAD = ADShow.getInstance().addBanner(this, bannerLayout, true,this);
        //设置广告刷新时间
        bannerAD.setRefresh(30);
        //设置是否展示关闭按钮
        bannerAD.setShowClose(true);
        //设置title的字体大小
        bannerAD.setTitleFontSize(9f);
        //设置subtitle的字体大小
        bannerAD.setSubtitleFontSize(8f);
        //设置背景颜色
        bannerAD.setBackgroupColor("#00000000");
        return bannerAD;
    }
    @Override
    public void onClick(View v) {
        // A click removes the banner but keeps the reference, unlike doCloseBanner, which also
        // clears it; a later getBanner removes it again before building a new one.
        if (bannerAD != null) {
            try {
                bannerAD.removeBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void doRefreshBanner() {

        try {
            // getBanner builds a fresh banner and loadAd requests its content; an exception from
            // either is only logged.
            getBanner().loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doCloseBanner() {
        if (bannerAD != null) {
            try {
                bannerAD.removeBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With the field cleared, onDestroy and later getBanner calls skip removal.
            bannerAD = null;
        }
    }

    @Override
    public void onError(ADError error) {
        // Each ad error passed to this listener is logged and also shown as a short toast.
        Log.i("AD_DEMO", String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(), error.getErrorMsg()));
        Toast.makeText(this, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onClose() {

    }

    /**
     * -----------------------------------------------------------------------------------------
     * 初始化Banner广点通广告
     */
    public void F_InitBannerGDT(int width, int height) {
        // The framed box is one fifth of the screen width wide and one twelfth tall, pinned
        // top-left and moved down by a sixth of the screen height. On a 1920x1080 screen that
        // gives 384x160 px with a top margin of 180.
        rootParams = new FrameLayout.LayoutParams(mwidth / 5, mwidth / 12);
        rootParams.gravity = Gravity.LEFT | Gravity.TOP;
        rootParams.setMargins(0, mheight / 6, 0, 0);

        rootLayout = new FrameLayout (this);
        addContentView(rootLayout, rootParams);

        // The background image stretches to fill the box and draws the frame behind the banner.
        imageView = new ImageView (this);
        imageView.setBackgroundResource(R.drawable.board_bg);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The banner is centered and shrunk by mwidth/60 in each dimension, then nudged right by
        // mwidth/70. At 1920 wide that gives 352x128 px and a 27 px left margin; integer division
        // drops the fractions.
        bannerParams = new FrameLayout.LayoutParams(mwidth / 5 - mwidth / 60, mwidth / 12 - mwidth / 60);
        bannerParams.gravity = Gravity.CENTER;
        bannerParams.leftMargin = mwidth / 70;

        bannerLayout = new FrameLayout(this);
        rootLayout.addView(bannerLayout, bannerParams);

    }

    /**
     *  对banner广点通广告进行显示控制，事实上是控制rootLayout
     */
    public void BannerOperation01(String isShow) {
        // Any string other than exactly "true" hides the box, and GONE also releases its layout
        // space.
        if (isShow.equals("true")) {
            SetViewDisplay(rootLayout, View.VISIBLE);
        }
        else {
            SetViewDisplay(rootLayout, View.GONE);
        }
    }

    /**
     * 设置指定的FrameLayout的隐藏或显示
     */
    public void SetViewDisplay(final FrameLayout mFrameLayout, final int visibilityValue) {
        // The change is posted to the UI thread, so callers on any thread can use this, but it
        // takes effect after this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFrameLayout.setVisibility(visibilityValue);
            }
        });
    }

    /**
     * Uses the same path as doRefreshBanner: it builds a new banner and loads it.
     */
    public void F_showBanner_GDT() {

        try {
            getBanner().loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //dip转换成px,（dip是一种与分辨率无关的像素）
    private int dip2px(Context context, float dipValue) {
        // Converts with the current display density, so 10 dip at density 2.0 becomes 20 px; the
        // cast truncates.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String key,value;

        // A result without an Intent is dropped, so nothing reaches Unity; resultCode is never
        // checked.
        if (data == null) {
            return;
        }
        if (requestCode == SPLASH_REQ_CODE_GDT) {
            Bundle bd = data.getExtras();
            if(bd != null)
            {
                key = bd.getString("result");
                if (key == null) {
                    return;
                }
                // splashFinish needs no further action, because the game is already running
                // underneath.
                if (key.equals("splashFinish")) {

                }
            }
        }
        else if (requestCode == SPLASH_REQ_CODE_GDTVIDEO){
            Bundle bd = data.getExtras();
            if(bd != null)
            {
                value = bd.getString("result");
                if (value == null) {
                    return;
                }
                // RewardVideoActivity returns MovieFinish both after the ad closes and on error,
                // so in either case Unity gets SDKVideoBack with the saved tap.
                if (value.equals("MovieFinish")) {
                    // 播放视频广告结束，通知游戏
                    SendUnityMessage("Managers", "SDKVideoBack", tap);
                }
            }
        }

    }


    ///封装Unity SendMessage方法
    public void SendUnityMessage(String ObjStr, String FunStr, String ValStr)
    {
        // Delivers ValStr to method FunStr on the Unity GameObject named ObjStr.
        UnityPlayer.UnitySendMessage(ObjStr, FunStr, ValStr);
    }
}
