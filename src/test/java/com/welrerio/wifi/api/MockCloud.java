package com.welrerio.wifi.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One MockWebServer for the test run, with cloud.url pointed at it before the first call.
 */
final class MockCloud {
    static final MockWebServer SERVER = new MockWebServer();

    static {
        try {
            SERVER.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("cloud.url", SERVER.url("/").toString());
    }

    /** Answers the next request with the cloud's envelope around data. */
    static void answer(String data) {
        answer(0, "", data);
    }

    static void answer(int code, String msg, String data) {
        SERVER.enqueue(new MockResponse().setBody(
                "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":" + data + "}"));
    }

    /** Takes the next request, checking its method and its path with the query. */
    static RecordedRequest take(String method, String path) throws InterruptedException {
        RecordedRequest request = SERVER.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(method, request.getMethod());
        assertEquals(path, request.getPath());
        return request;
    }

    /** Takes the next request as take does, and gives its JSON body. */
    static JsonObject body(String method, String path) throws InterruptedException {
        return JsonParser.parseString(take(method, path).getBody().readUtf8()).getAsJsonObject();
    }
}
