/*
 * Downloads scene images and icons as raw response bodies, decodes them into Bitmaps and stores
 * each successful decode in ImageCache. It also uploads a scene image as a multipart request.
 * Services come from RetrofitFactory rather than the cloud factory used by CloudApi. Both download
 * methods apply one rule: only an octet-stream body with at least one byte is decoded, and every
 * other body is closed and turned into RequestErrorException 40007. Upload replies are unwrapped
 * with ResultTransformer, while downloads map the ResponseBody directly.
 */
package com.welrerio.wifi.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Common.ImageCache;
import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.NewHttp.ApiCallHelper;
import com.welrerio.wifi.WebService.NewHttp.RequestBodies;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.WebService.NewHttp.ResultTransformer;
import com.welrerio.wifi.WebService.NewHttp.RetrofitFactory;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public class SceneImageApi extends ApiCallHelper {

    /**
     * The two GET methods return the raw ResponseBody so the wrappers can decode the bytes
     * themselves. The upload sends the id, md5 and format as query parameters alongside the file
     * part.
     */
    public interface SceneImageService {
        @GET("downloadSceneImg/DalsRGBW")
        Observable<ResponseBody> getSceneImage(@Query("sceneUniId") String sceneUniId);

        @GET("downloadSceneIcon/DalsRGBW")
        Observable<ResponseBody> getSceneIcon(@Query("iconMd5") String iconMd5);

        @Multipart
        @POST("uploadSceneImg/DalsRGBW")
        Observable<BaseResponse<SOSceneItem>> uploadSceneImage(@Query("sceneUniId") String sceneUniId, @Query("fileMd5") String fileMd5, @Query("fileFormat") String fileFormat, @Part MultipartBody.Part file);
    }

    private static SceneImageService getService() {
        return RetrofitFactory.getInstance().create(SceneImageService.class);
    }

    /**
     * Downloads the scene icon named by iconMd5, decodes it into a Bitmap and caches it under
     * iconMd5, so later lookups must use that same md5 as the key.
     */
    public static Observable<Bitmap> downloadSceneImage(final String iconMd5) {
        return ApiCallHelper.prepare(getService().getSceneIcon(iconMd5)).map(body -> {
            MediaType contentType = body.contentType();
            // A subtype such as octet-stream from application/octet-stream passes. A null content
            // type or any other subtype falls through to the failure below.
            if (contentType != null && contentType.subtype().contains("octet-stream")) {
                // bytes() reads the whole body and closes it, so the explicit close below matters
                // only on paths that never read the body.
                byte[] bytes = body.bytes();
                if (bytes.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Only a successful decode is cached, under the md5 the caller passed in.
                    if (bitmap != null) {
                        ImageCache.getInstance().put(iconMd5, bitmap, App.getInstance().getCacheConfig());
                    }
                    return bitmap;
                }
            }
            body.close();
            // Thrown inside map, this exception reaches subscribers as onError on the returned
            // Observable.
            throw new RequestErrorException(40007, "下载图片失败");
        });
    }

    public static Observable<SOSceneItem> uploadSceneImage(String sceneUniId, File file, String fileMd5, String fileFormat) {
        final SceneImageService service = getService();
        // fileMd5 and fileFormat are handed to createFilePart and are also sent as query
        // parameters on the upload.
        final MultipartBody.Part part = RequestBodies.createFilePart(file, fileMd5, fileFormat);
        return ApiCallHelper.prepare(service.uploadSceneImage(sceneUniId, fileMd5, fileFormat, part))
                .compose(new ResultTransformer<>());
    }

    /**
     * Follows the same decoding rules as downloadSceneImage, but fetches the scene image itself
     * by its scene id and caches it under the caller's cacheName.
     */
    public static Observable<Bitmap> downloadSceneImageCached(final String sceneUniId, final String cacheName) {
        return ApiCallHelper.prepare(getService().getSceneImage(sceneUniId)).map(body -> {
            MediaType contentType = body.contentType();
            // This uses the same octet-stream and non-empty checks as downloadSceneImage; only the
            // request and the cache key differ.
            if (contentType != null && contentType.subtype().contains("octet-stream")) {
                byte[] bytes = body.bytes();
                if (bytes.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        // The cache key is cacheName, not sceneUniId, so lookups must use the name
                        // the caller chose.
                        ImageCache.getInstance().put(cacheName, bitmap, App.getInstance().getCacheConfig());
                    }
                    return bitmap;
                }
            }
            body.close();
            // As in downloadSceneImage, an unreadable or non-octet-stream body becomes error 40007
            // after the body is closed.
            throw new RequestErrorException(40007, "下载图片失败");
        });
    }
}
