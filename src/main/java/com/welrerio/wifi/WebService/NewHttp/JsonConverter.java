/*
 * One shared default Gson, used for Retrofit conversion and for printing results.
 */
package com.welrerio.wifi.WebService.NewHttp;

import com.google.gson.Gson;

public class JsonConverter {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
