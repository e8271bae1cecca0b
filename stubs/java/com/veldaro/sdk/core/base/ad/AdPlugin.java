// Stand-in for the ad SDK core's base of an ad plug-in (outside code): the entry points a core calls.
package com.veldaro.sdk.core.base.ad;

import android.app.Activity;

import com.veldaro.sdk.core.base.listener.AdListener;

import java.util.Map;

abstract class AdPlugin {
    public abstract void initPlugin();
    protected abstract void realCreate(Activity activity, String info, AdListener listener) throws Exception;
    protected abstract void realLoadAd(Map<String, Object> ext) throws Exception;
    protected void realShowAd() throws Exception { }

    public void create(Activity activity, String info, AdListener listener) throws Exception {
        initPlugin();
        realCreate(activity, info, listener);
    }

    public void loadAd(Map<String, Object> ext) throws Exception { realLoadAd(ext); }
    public void showAd() throws Exception { realShowAd(); }
}
