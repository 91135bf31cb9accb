package com.welrerio.wifi.api;

/**
 * The outcome of a blocking call: its data, or the server's code and message.
 */
public class CallResult<T> {
    private T data;
    private int code;
    private String msg;

    public void setData(T data) {
        this.data = data;
    }

    public void setError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
