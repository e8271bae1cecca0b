/*
 * Customises the ad library's splash screen. Debug logging is turned off before the base onCreate
 * runs, the logo is enabled without a custom image, and a placeholder drawable backs the ad. When
 * the splash ends, with or without an ad error, it returns result splashFinish to the launching
 * activity.
 */
package com.velvolor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.finder.ij.h.ADShow;
import com.obriren.android.dwtd.R;

public class SplashActivity extends com.finder.ij.h.splash.SplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 关闭调试日志
        ADShow.setDebug(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean showLogo() {
        // 是否显示 app logo
        return true;
    }

    @Override
    protected Drawable getLogoDrawable() {
        // 返回 null，不提供自定义 logo
        return null;
    }

    @Override
    protected Drawable getSplashDrawable() {
        // 返回一个 Drawable 作为开屏广告的背景
        return getResources().getDrawable(R.drawable.splash_holder);
    }

    @Override
    protected void gotoActivity(boolean adError) {
        // 开屏结束，将结果返回给调用方
        Intent intent = getIntent();
        intent.putExtra("result", "splashFinish");
        // Result code 2, as in RewardVideoActivity; adError is not passed back, so the caller sees
        // splashFinish in every case.
        setResult(Activity.RESULT_FIRST_USER + 1, intent);
        finish();
    }

    /**
     * The alpha byte is 00, so the background is fully transparent.
     */
    @Override
    protected int getBackgroundColor() {
        // 返回开屏广告背景的颜色
        return Color.parseColor("#00ffffff");
    }
}
