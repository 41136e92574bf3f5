package com.obvizo.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;

/**
 * The app's Application: gives the code a static access to the app context and resources, and keeps
 * track of the activities in the foreground.
 */
public class GBApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static GBApplication sInstance;

    // Number of started activities, counted by the activities themselves in onStart/onStop; it
    // drops to 0 when the app goes to the background.
    private static int sForegroundCounter = 0;

    private static WeakReference<Activity> sForegroundActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static Resources getAppResources() {
        return sInstance.getResources();
    }

    /**
     * Prefix of the names under which the shop keeps its files and preferences, so that the data of
     * one shop never mixes with another's.
     */
    public static String getSandboxDirPrefix() {
        return Settings.getWebzineid() + "_";
    }

    /**
     * The activity the user is on: the last one created, started or resumed that is still alive
     * (null before the first one).
     */
    public static Activity getForegroundActivity() {
        return sForegroundActivity.get();
    }

    public static synchronized void incrementCounter() {
        sForegroundCounter++;
    }

    public static synchronized void decrementCounter() {
        if (sForegroundCounter > 0) {
            sForegroundCounter--;
        }
    }

    public static synchronized int getCounterStateForBackground() {
        return sForegroundCounter;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sForegroundActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sForegroundActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sForegroundActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (sForegroundActivity.get() == activity) {
            sForegroundActivity = new WeakReference<>(null);
        }
    }
}
