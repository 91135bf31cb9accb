/*
 * Unchecked carrier of a failure code beside its message; blockingFirst rethrows it unchanged.
 */
package com.welrerio.wifi.WebService.NewHttp;

public class RequestErrorException extends RuntimeException {
    private final int code;

    public RequestErrorException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
