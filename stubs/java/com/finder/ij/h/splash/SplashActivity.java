// Stand-in for the ad SDK's splash screen (an ad service, not rebuilt): shows the subclass's drawables, then hands on.
package com.finder.ij.h.splash;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public abstract class SplashActivity extends Activity {
    private static final long SHOW_MILLIS = 2000;

    protected abstract boolean showLogo();
    protected abstract Drawable getLogoDrawable();
    protected abstract Drawable getSplashDrawable();
    protected abstract void gotoActivity(boolean adError);
    protected abstract int getBackgroundColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getBackgroundColor());
        ImageView splash = new ImageView(this);
        splash.setImageDrawable(getSplashDrawable());
        root.addView(splash, new FrameLayout.LayoutParams(-1, -1));
        if (showLogo()) {
            // no logo of its own: the app's icon
            Drawable logo = getLogoDrawable();
            ImageView logoView = new ImageView(this);
            logoView.setImageDrawable(logo != null ? logo : getApplicationInfo().loadIcon(getPackageManager()));
            root.addView(logoView, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        setContentView(root);
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoActivity(false);
            }
        }, SHOW_MILLIS);
    }
}
