package com.welrerio.wifi.WebService.NewHttp;

import retrofit2.Retrofit;

/**
 * The service builder for the cloud. Its address is the system property cloud.url.
 */
public class RetrofitFactory {
    private static Retrofit instance;

    public static synchronized Retrofit getInstance() {
        if (instance == null) {
            instance = new Retrofit(System.getProperty("cloud.url", "http://127.0.0.1:8080/"),
                    JsonConverter.getInstance());
        }
        return instance;
    }
}
