package com.welrerio.wifi.api;

import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.functions.Consumer;

/**
 * The error path of awaitResponse: fills the response from the error, then wakes the waiting thread.
 */
class ResponseErrorConsumer implements Consumer<Throwable> {
    private final BaseResponse<?> response;

    ResponseErrorConsumer(BaseResponse<?> response) {
        this.response = response;
    }

    @Override
    public void accept(Throwable throwable) {
        if (throwable instanceof RequestErrorException) {
            response.code = ((RequestErrorException) throwable).getCode();
        }
        response.msg = throwable.getMessage();
        CloudApi.signalDone(response);
    }
}
