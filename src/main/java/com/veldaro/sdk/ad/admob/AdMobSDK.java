/*
 * Registers AdMob with the SDK core under the "admob" key prefix. It initializes MobileAds from
 * the params and reports availability by whether that class is present.
 */
package com.veldaro.sdk.ad.admob;

import android.content.Context;

import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.base.ad.AdSDK;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

public class AdMobSDK extends AdSDK {

    @Override
    protected String getKeyPrefix() {
        return "admob";
    }

    @Override
    public void realInit(Map<String, Object> params) throws Exception {
        // A missing "appID" entry makes toString throw NullPointerException.
        MobileAds.initialize(APCore.getContext(), params.get("appID").toString());
    }

    @Override
    public boolean isSDKAvaliable(Context context) {
        return CoreUtils.isClassExist("com.google.android.gms.ads.MobileAds");
    }
}
