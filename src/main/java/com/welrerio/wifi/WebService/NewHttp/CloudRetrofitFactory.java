package com.welrerio.wifi.WebService.NewHttp;

import retrofit2.Retrofit;

/**
 * The cloud's service builder: the same cloud as RetrofitFactory.
 */
public class CloudRetrofitFactory {

    public static Retrofit getInstance() {
        return RetrofitFactory.getInstance();
    }
}
