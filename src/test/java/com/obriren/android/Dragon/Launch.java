/*
 * Stands in for both Android and Unity around the game. start registers the plug-in objects,
 * optionally answers the billing bind intent with a stub store, and launches the main activity.
 * call turns a text command into a reflective method call on the current activity or on a plug-in.
 * host then runs posted work and builds every activity the app started, handing finished results
 * back to the main one. Tests use last, opened and log to see what happened.
 */
package com.obriren.android.Dragon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.dordelix.purchasing.PurchasingManager;
import com.unity3d.player.UnityPlayer;
import com.veldaro.sdk.ad.admob.AdMobAdInterstitial;
import com.veldaro.sdk.ad.admob.AdMobAdVideo;
import com.veldaro.sdk.ad.admob.AdMobSDK;
import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.base.listener.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the game as Android would, then makes the calls in -Dcalls ("Method arg,arg;Class.method arg")
 * as Unity and the ad SDK core would: mvn test -Dtest=Launch -Dcalls="SDKVideoShow DisCount"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * The name before the dot in a call selects the target here. Every start puts fresh ad objects
     * and the current PurchasingManager instance.
     */
    static final Map<String, Object> plugins = new HashMap<>();
    public static ActivityController<UnityPlayerActivity> game;
    /**
     * last is the most recently built started activity; opened is the most recent intent that had
     * no component.
     */
    public static Activity main, last;
    public static Intent opened;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        start(new PlayStore(System.getProperty("catalog", "stubs/catalog.json")));
        // Commands are separated by ';', and blank ones are skipped, so an empty calls property
        // only launches the game.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.isBlank()) {
                System.out.println("> " + call.trim());
                Object result = call(call.trim());
                if (result != null) System.out.println("= " + result);
            }
        }
    }

    // Android's part: the Play Store's billing service (none when null), then the launcher's start
    public static void start(PlayStore store) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        APCore.setContext(app);
        plugins.put("PurchasingManager", PurchasingManager.getInstance());
        plugins.put("AdMobSDK", new AdMobSDK());
        plugins.put("AdMobAdInterstitial", new AdMobAdInterstitial());
        plugins.put("AdMobAdVideo", new AdMobAdVideo());
        // Without a store, nothing is registered for the bind intent, and the helper then reports
        // the service unavailable, as the setup test expects.
        if (store != null) {
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "PlayStore"), store);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, UnityPlayerActivity.class);
        // setup() runs the activity through create, start and resume before the plug-ins are
        // called.
        game = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup();
        main = game.get();
        host();
    }

    // Unity's part: "Method arg,arg" on the current activity, "Class.method arg,arg" on a plug-in
    public static Object call(String call) throws Exception {
        String[] words = call.split(" ", 2);
        // A limit of -1 keeps trailing empty arguments: "a,," gives ["a", "", ""].
        String[] args = words.length > 1 ? words[1].split(",", -1) : new String[0];
        int dot = words[0].indexOf('.');
        // With no dot, indexOf gives -1, so substring(dot + 1) is the whole word and the target is
        // the current activity.
        Object target = dot < 0 ? UnityPlayer.currentActivity : plugins.get(words[0].substring(0, dot));
        String name = words[0].substring(dot + 1);
        // Searches the class and then its superclasses; the first method with a matching name
        // wins, whatever its parameters, so overloads are not told apart.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    method.setAccessible(true);
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0, next = 0; i < types.length; i++) {
                        // Activity and AdListener parameters are supplied here, not taken from the
                        // arguments. Any missing argument becomes "", which makes int and float
                        // parsing throw.
                        boolean given = types[i] != AdListener.class && !Activity.class.isAssignableFrom(types[i]);
                        values[i] = convert(types[i], given && next < args.length ? args[next++].trim() : "");
                    }
                    Object result = method.invoke(target, values);
                    // Runs host after each call, so threads, posts and activities started by the
                    // method are finished when call returns.
                    host();
                    return result;
                }
            }
        }
        throw new NoSuchMethodException(call);
    }

    /**
     * String arrays split on '|', so "coins_100|coins_500" gives two ids and "" gives none. Maps
     * read "a=1&b=2", skip pairs without '=', and keep text after the first '=' whole: "k=v=w"
     * maps k to "v=w".
     */
    static Object convert(Class<?> type, String arg) {
        if (type == int.class) return Integer.parseInt(arg);
        if (type == float.class) return Float.parseFloat(arg);
        if (type == boolean.class) return Boolean.parseBoolean(arg);
        if (type == String[].class) return arg.isEmpty() ? new String[0] : arg.split("\\|");
        if (Activity.class.isAssignableFrom(type)) return UnityPlayer.currentActivity;
        if (type == AdListener.class) return (AdListener) (code, value) -> System.out.println("onCallback " + code + " " + value);
        if (type == Map.class) {
            Map<String, Object> map = new HashMap<>();
            for (String pair : arg.split("&")) {
                if (pair.contains("=")) map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            return map;
        }
        return arg;
    }

    // Android's part: runs posted work, builds each activity the app started, and hands results back
    public static void host() throws Exception {
        settle();
        IntentForResult started;
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            // An intent with no component, such as opening a link, is recorded in opened rather
            // than built.
            if (intent.getComponent() == null) {
                opened = intent;
                System.out.println("opens " + intent.getAction() + " " + intent.getData());
                continue;
            }
            Activity activity = last = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            // A negative request code marks a start without result. Only an activity started for a
            // result that finished during setup has its result handed to main.
            if (started.requestCode >= 0 && activity.isFinishing()) {
                shadowOf(main).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                settle();
            }
        }
    }

    // what the app logged under a tag, a line each
    public static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
        return text.toString();
    }

    // idles the main looper until the billing client's threads have ended and posted their answers
    public static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            // Idling for 10 seconds of looper time runs delayed posts. The real sleep lets worker
            // threads progress. The loop ends only when no IabHelper thread is alive and the
            // looper is idle.
            looper.idleFor(Duration.ofSeconds(10));
            Thread.sleep(10);
        } while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("IabHelper")) || !looper.isIdle());
    }
}
