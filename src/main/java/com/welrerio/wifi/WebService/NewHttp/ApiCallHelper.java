package com.welrerio.wifi.WebService.NewHttp;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the static API classes.
 */
public class ApiCallHelper {

    /**
     * Runs the call on RxJava's io scheduler, so that the caller is free to wait for it.
     */
    public static <T> Observable<T> prepare(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io());
    }
}
