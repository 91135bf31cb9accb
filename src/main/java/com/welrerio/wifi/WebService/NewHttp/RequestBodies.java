/*
 * Builds OkHttp bodies: a UTF-8 JSON body from an already serialized string, and a raw file part
 * for multipart uploads.
 */
package com.welrerio.wifi.WebService.NewHttp;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestBodies {

    public static RequestBody createBody(String json) {
        return RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
    }

    /**
     * The part "file", named fileMd5.fileFormat.
     */
    public static MultipartBody.Part createFilePart(File file, String fileMd5, String fileFormat) {
        RequestBody body = RequestBody.create(file, MediaType.get("application/octet-stream"));
        // For example, md5 abc and format png give the file name abc.png under part name file.
        return MultipartBody.Part.createFormData("file", fileMd5 + "." + fileFormat, body);
    }
}
