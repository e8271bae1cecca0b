// Stand-in for the ad SDK core that loads the AdMob adapter (outside code): holds the app's context.
package com.veldaro.sdk.core;

import android.content.Context;

public class APCore {
    private static Context context;

    public static Context getContext() { return context; }

    // the host sets it once, at start
    public static void setContext(Context context) { APCore.context = context.getApplicationContext(); }
}
