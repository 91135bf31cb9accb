package com.welrerio.wifi.WebService.Models;

/**
 * The cloud's envelope: code 0 is a success, and data carries the answer.
 */
public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
