package com.welrerio.wifi.WebService.NewHttp;

import com.welrerio.wifi.WebService.Models.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Unwraps the cloud's envelope: a success gives its data, any other answer a RequestErrorException.
 */
public class ResultTransformer<T> implements ObservableTransformer<BaseResponse<T>, T> {

    @Override
    public ObservableSource<T> apply(Observable<BaseResponse<T>> upstream) {
        return upstream.map(response -> {
            if (!response.isSuccess()) {
                throw new RequestErrorException(response.code, response.msg);
            }
            return response.data;
        });
    }
}
