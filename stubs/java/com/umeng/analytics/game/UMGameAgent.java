// Stand-in for Umeng game analytics (a service, not rebuilt): logs each call under the tag "UMGameAgent".
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    public static void init(Context context) { Log.i(TAG, "init"); }
    public static void onPause(Context context) { Log.i(TAG, "onPause"); }
    public static void onResume(Context context) { Log.i(TAG, "onResume"); }
}
