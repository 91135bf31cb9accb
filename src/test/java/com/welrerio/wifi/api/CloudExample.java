/*
 * Runs a scripted session against a local CloudStandIn server and prints each answer, so the
 * library can be watched end to end. The script covers the account, binding and renaming devices,
 * a command, a group, then a scene with an uploaded and a downloaded picture. Each call blocks,
 * and a RequestErrorException is printed as an error line so the run goes on.
 */
package com.welrerio.wifi.api;

import android.graphics.Bitmap;

import cloud.CloudStandIn;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.JsonConverter;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.Observable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.codec.hex.HexConverter;

/**
 * The library as the app uses it, against the cloud's stand-in: mvn -B test -Dtest=CloudExample
 */
@RunWith(RobolectricTestRunner.class)
public class CloudExample {

    /**
     * Prints the first item as JSON through the shared Gson; any other exception escapes and fails
     * the run.
     */
    private static void print(String what, Observable<?> call) {
        try {
            System.out.println(what + ": " + JsonConverter.getInstance().toJson(call.blockingFirst()));
        } catch (RequestErrorException e) {
            System.out.println(what + ": error " + e.getCode() + " " + e.getMessage());
        }
    }

    private static SOModuleItem module(String mac, String name) {
        SOModuleItem module = new SOModuleItem();
        module.macAddress = mac;
        module.deviceName = name;
        return module;
    }

    @Test
    public void run() throws Exception {
        CloudStandIn cloud = new CloudStandIn(0);
        // Must come before the first API call, because RetrofitFactory reads cloud.url once and
        // keeps the instance it built.
        System.setProperty("cloud.url", cloud.url());
        System.out.println("cloud stand-in at " + cloud.url());

        print("register ann", CloudApi.registerUser("ann", "secret", "eu"));
        print("log in with a wrong password", CloudApi.login("ann", "wrong", "phone"));
        print("log in", CloudApi.login("ann", "secret", "phone"));
        print("bind the lamp with a security ID", CloudApi.bindModule(module("A1B2", "Lamp"), "s3cur1ty", "bind"));
        // A null security ID takes the plain bind path, without securityID in the body.
        print("bind the strip", CloudApi.bindModule(module("C3D4", "Strip"), null, "bind"));
        print("bound devices", CloudApi.getBoundDevices());
        SODeviceNameInfo rename = new SODeviceNameInfo();
        rename.macAddress = "A1B2";
        rename.deviceName = "Desk lamp";
        print("rename the lamp", CloudApi.updateDeviceName(rename));
        // The two bytes go out as the hex text 01FF, with 2 as the response count.
        print("send 0x01 0xFF to the lamp", CloudApi.sendRequestCommand("A1B2", new byte[]{0x01, (byte) 0xFF}, 2));
        SOAddGroup group = new SOAddGroup();
        group.groupName = "Living room";
        print("add a group", CloudApi.addUserGroup(group));

        File picture = new File(App.getInstance().getCacheDir(), "evening.png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The MD5 of the PNG's bytes, hex-encoded: 16 digest bytes become 32 upper-case hex
        // digits. It is used as fileMd5 for both the scene and the upload.
        String md5 = HexConverter.toHexString(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(picture.toPath())));
        print("save a scene", CloudApi.saveScene(new SceneItem("scene-1", "Evening", md5, "png")));
        // The upload's file part is named from the same md5 and png, joined with a dot.
        print("upload its picture", SceneImageApi.uploadSceneImage("scene-1", picture, md5, "png"));
        // Downloads the picture, caching it as scene-1.cache in the app cache directory, which the
        // next lines measure.
        Bitmap bitmap = SceneImageApi.downloadSceneImageCached("scene-1", "scene-1.cache").blockingFirst();
        File cached = new File(App.getInstance().getCacheDir(), "scene-1.cache");
        System.out.println("download its picture: " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ", cached at " + cached + " (" + cached.length() + " bytes)");
        print("scenes", CloudApi.getScenes());
        // scene-2 had no picture uploaded; print reports whatever comes back, an error included.
        print("picture of a scene that has none", SceneImageApi.downloadSceneImageCached("scene-2", "scene-2.cache"));
        // Stops the server once the script is done.
        cloud.stop();
    }
}
