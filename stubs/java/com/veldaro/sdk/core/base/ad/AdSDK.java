// Stand-in for the ad SDK core's base of an ad network's SDK plug-in (outside code).
package com.veldaro.sdk.core.base.ad;

import android.content.Context;

import com.veldaro.sdk.core.APCore;

import java.util.Map;

public abstract class AdSDK {
    protected abstract String getKeyPrefix();
    public abstract void realInit(Map<String, Object> params) throws Exception;
    public abstract boolean isSDKAvaliable(Context context);

    public void init(Map<String, Object> params) throws Exception {
        if (isSDKAvaliable(APCore.getContext())) {
            realInit(params);
        }
    }
}
