// Stand-in for the Unity engine (not rebuilt): a view that logs, under the tag "Unity", what reaches the game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    private static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    /**
     * Only logs here; in Unity the message calls the named method on the named game object.
     */
    public static void UnitySendMessage(String object, String method, String value) {
        Log.i(TAG, "UnitySendMessage " + object + " " + method + " " + value);
    }

    public void quit() { Log.i(TAG, "quit"); }
    public void pause() { Log.i(TAG, "pause"); }
    public void resume() { Log.i(TAG, "resume"); }
    public void start() { Log.i(TAG, "start"); }
    public void stop() { Log.i(TAG, "stop"); }
    public void lowMemory() { Log.i(TAG, "lowMemory"); }
    public void configurationChanged(Configuration config) { Log.i(TAG, "configurationChanged " + config.orientation); }
    public void windowFocusChanged(boolean hasFocus) { Log.i(TAG, "windowFocusChanged " + hasFocus); }

    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent " + event.getClass().getSimpleName());
        return true;
    }
}
