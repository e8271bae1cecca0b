// Stand-in for the ad SDK core's logging (outside code).
package com.veldaro.sdk.core.utils;

import android.util.Log;

public class LogUtils {
    public static void v(String tag, String message) { Log.v(tag, message); }
}
