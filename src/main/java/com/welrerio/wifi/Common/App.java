package com.welrerio.wifi.Common;

import android.app.Application;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The image cache's setting for this app: pictures go to its cache directory.
     */
    public CacheConfig getCacheConfig() {
        return new CacheConfig(getCacheDir());
    }
}
