/*
 * Checks SceneImageApi uploads and downloads against MockCloud. It covers the multipart upload
 * request, decoding a downloaded picture into a Bitmap and writing it to the app cache, and the
 * failures for a wrong content type or an empty body. Pictures are small black PNGs built in
 * memory, so their sizes can be checked after decoding.
 */
package com.welrerio.wifi.api;

import static com.welrerio.wifi.api.MockCloud.SERVER;
import static com.welrerio.wifi.api.MockCloud.answer;
import static com.welrerio.wifi.api.MockCloud.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.Observable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneImageApiTest {

    /**
     * Builds a raw answer with no envelope, carrying the given content type and bytes, as picture
     * downloads expect.
     */
    private static MockResponse picture(String type, byte[] bytes) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    /**
     * Encodes a width by height PNG; a new BufferedImage is all black, so only its size matters.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void scenePictures() throws Exception {
        File file = new File(App.getInstance().getCacheDir(), "upload.png");
        Files.write(file.toPath(), png(3, 2));
        // Upload answers come in the usual envelope, unlike picture downloads.
        answer("{\"sceneUniId\":\"s1\",\"fileMd5\":\"abc\",\"fileFormat\":\"png\"}");
        assertEquals("abc", SceneImageApi.uploadSceneImage("s1", file, "abc", "png").blockingFirst().fileMd5);
        // sceneUniId, fileMd5 and fileFormat also go in the query, in that order.
        RecordedRequest upload = take("POST", "/uploadSceneImg/DalsRGBW?sceneUniId=s1&fileMd5=abc&fileFormat=png");
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        String parts = upload.getBody().readUtf8();
        // The file part's name is file, and its file name joins fileMd5 and fileFormat with a dot.
        assertTrue(parts.contains("name=\"file\"; filename=\"abc.png\""));
        assertTrue(parts.contains("application/octet-stream"));

        SERVER.enqueue(picture("application/octet-stream", png(3, 2)));
        Bitmap scene = SceneImageApi.downloadSceneImageCached("s1", "scene-s1").blockingFirst();
        take("GET", "/downloadSceneImg/DalsRGBW?sceneUniId=s1");
        assertEquals(3, scene.getWidth());
        // The cached copy is written under the given key in the cache directory.
        assertTrue(new File(App.getInstance().getCacheDir(), "scene-s1").length() > 0);

        SERVER.enqueue(picture("application/octet-stream", png(4, 4)));
        // downloadSceneImage uses the icon path and caches the picture under the icon's md5 as the
        // file name.
        assertEquals(4, SceneImageApi.downloadSceneImage("i1").blockingFirst().getHeight());
        take("GET", "/downloadSceneIcon/DalsRGBW?iconMd5=i1");
        assertTrue(new File(App.getInstance().getCacheDir(), "i1").length() > 0);

        answer("[{\"iconMd5\":\"i1\"}]");
        assertEquals("i1", CloudApi.getSceneIcons().blockingFirst().get(0).iconMd5);
        take("GET", "/loadSceneIcon/DalsRGBW");
    }

    @Test
    public void pictureThatIsNoStreamOrEmptyFails() throws Exception {
        // A text/plain answer is rejected even though it has a body, and an octet-stream answer
        // with no bytes is rejected too.
        SERVER.enqueue(picture("text/plain", "no picture".getBytes()));
        assertPictureError(SceneImageApi.downloadSceneImageCached("s9", "scene-s9"));
        take("GET", "/downloadSceneImg/DalsRGBW?sceneUniId=s9");
        SERVER.enqueue(picture("application/octet-stream", new byte[0]));
        assertPictureError(SceneImageApi.downloadSceneImage("i9"));
        take("GET", "/downloadSceneIcon/DalsRGBW?iconMd5=i9");
        // No cache file is left behind for the failed download.
        assertFalse(new File(App.getInstance().getCacheDir(), "scene-s9").exists());
    }

    /**
     * Fails the test unless the download ends in a RequestErrorException with code 40007.
     */
    private static void assertPictureError(Observable<Bitmap> download) {
        try {
            download.blockingFirst();
            fail();
        } catch (RequestErrorException e) {
            assertEquals(40007, e.getCode());
        }
    }
}
