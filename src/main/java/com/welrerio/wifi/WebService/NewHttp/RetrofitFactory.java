/*
 * Lazily builds a single Retrofit for the whole process, with Gson conversion through
 * JsonConverter and RxJava 2 call adapters.
 */
package com.welrerio.wifi.WebService.NewHttp;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The service builder for the cloud. Its address is the system property cloud.url.
 */
public class RetrofitFactory {
    private static Retrofit instance;

    /**
     * Synchronized, so concurrent first callers build only one instance. cloud.url is read only at
     * that first build, so later changes to the property have no effect.
     */
    public static synchronized Retrofit getInstance() {
        if (instance == null) {
            instance = new Retrofit.Builder()
                    .baseUrl(System.getProperty("cloud.url", "http://127.0.0.1:8080/"))
                    .addConverterFactory(GsonConverterFactory.create(JsonConverter.getInstance()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return instance;
    }
}
