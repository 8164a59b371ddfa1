package com.ls.artemis.mobile.rechargecardxiaoc;

import android.app.Application;

import com.ls.artemis.mobile.rechargecardxiaoc.widget.CrashHandler;

/**
 * Application class whose onCreate only calls the superclass; its crashHandler field is never
 * assigned.
 */
public class BaseApplication extends Application {
    private CrashHandler crashHandler;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
