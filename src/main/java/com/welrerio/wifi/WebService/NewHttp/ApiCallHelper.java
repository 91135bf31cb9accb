package com.welrerio.wifi.WebService.NewHttp;

import io.reactivex.n;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the static API classes.
 */
public class ApiCallHelper {

    /**
     * Runs the call on RxJava's io scheduler, so that the caller is free to wait for it.
     */
    public static <T> n<T> prepare(n<T> observable) {
        return new n<>(observable.subscribeOn(Schedulers.io()));
    }
}
