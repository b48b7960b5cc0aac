/*
 * Runs once at process start, before any activity, and fills the static fields that other classes
 * read through getContext and firebaseCrashlytics.
 */
package com.evtania.traveltoolbox;

import android.app.Application;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the app-wide crash reporter and application context, and sets up the image loader.
 */
public class NVApplication extends Application {

    public static FirebaseCrashlytics firebaseCrashlytics;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context outlives activities, so keeping it in a static field holds no
        // screen alive; getContext returns null until this line has run.
        context = getApplicationContext();
        firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }
}
