/*
 * Wraps the cloud REST endpoints as static RxJava calls. Each public method gets a service from
 * CloudRetrofitFactory and turns its arguments into a JSON request body or query parameters. It
 * passes the Retrofit Observable through ApiCallHelper.prepare and strips the BaseResponse
 * envelope with ResultTransformer, so callers see only the payload type. Three methods subscribe
 * themselves and return nothing. sendCommandBatchSync instead blocks its thread on a shared
 * monitor until notifyLock wakes awaitResponse. The lock and the weak done set are the only
 * mutable static state, and both are touched only inside synchronized blocks.
 */
package com.welrerio.wifi.api;

import android.os.Build;
import android.text.TextUtils;

import util.codec.hex.HexConverter;

import com.google.gson.JsonObject;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.WebService.Models.AlexaRequest;
import com.welrerio.wifi.WebService.Models.AlexaUrlResponse;
import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.Models.InsideIcon;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.Nation;
import com.welrerio.wifi.WebService.Models.RegisterResponse;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SOBindModuleItem;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import com.welrerio.wifi.WebService.Models.SOGroupAddDelete;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOOTACheckCode;
import com.welrerio.wifi.WebService.Models.SOSaveSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.Models.SOUpdateInfo;
import com.welrerio.wifi.WebService.Models.SOUserAccount;
import com.welrerio.wifi.WebService.Models.SoAppUpdateDetail;
import com.welrerio.wifi.WebService.Models.SoAppUpdateInfo;
import com.welrerio.wifi.WebService.Models.SoShareDeviceDetail;
import com.welrerio.wifi.WebService.Models.SynchronizeGroupScene;
import com.welrerio.wifi.WebService.Models.WidgetResponse;
import com.welrerio.wifi.WebService.NewHttp.ApiCallHelper;
import com.welrerio.wifi.WebService.NewHttp.CloudRetrofitFactory;
import com.welrerio.wifi.WebService.NewHttp.JsonConverter;
import com.welrerio.wifi.WebService.NewHttp.RequestBodies;
import com.welrerio.wifi.WebService.NewHttp.ResultTransformer;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every member is static, and prepare is always reached through the class name, so no instance of
 * this class is ever needed.
 */
public class CloudApi extends ApiCallHelper {

    /**
     * Each annotation gives an endpoint's verb and relative path, and every path except
     * change/server ends in the DalsRGBW segment. GET methods take their arguments as query
     * parameters. The POST methods that take arguments receive a prebuilt RequestBody, so JSON
     * serialization happens in the static wrappers below.
     */
    public interface CloudService {
        @POST("checkNewVer/DalsRGBW")
        Observable<BaseResponse<SOUpdateInfo>> checkNewVer(@Body RequestBody request);

        @POST("loadScene/DalsRGBW")
        Observable<BaseResponse<List<SOSceneItem>>> loadScene();

        @POST("postUpdateDeviceName/DalsRGBW")
        Observable<BaseResponse<Boolean>> postUpdateDeviceName(@Body RequestBody request);

        @GET("getMyBindDevicesAndState/DalsRGBW")
        Observable<BaseResponse<List<SOModuleItem>>> getMyBindDevicesAndState();

        @GET("deleteUserGroup/DalsRGBW")
        Observable<BaseResponse<Boolean>> deleteUserGroup(@Query("groupUniID") String groupUniID);

        @POST("batchGroupScene/DalsRGBW")
        Observable<BaseResponse<SynchronizeGroupScene>> batchGroupScene(@Body RequestBody request);

        @GET("loadSceneIcon/DalsRGBW")
        Observable<BaseResponse<List<InsideIcon>>> loadSceneIcon();

        @GET("resetedSocketSuccess/DalsRGBW")
        Observable<BaseResponse<Boolean>> resetedSocketSuccess(@Query("uniID") String uniID);

        @POST("manipulationScene/DalsRGBW")
        Observable<BaseResponse<WidgetResponse>> manipulationScene(@Body RequestBody request);

        @GET("loadNation/DalsRGBW")
        Observable<BaseResponse<List<Nation>>> loadNation();

        @GET("deleteScene/DalsRGBW")
        Observable<BaseResponse<String>> deleteScene(@Query("sceneUniId") String sceneUniId);

        /**
         * The five endpoints marked with https:true (forgetPassword, registerUser, updatePassword,
         * login and bindToMeWithModel) send a request header named https with the value true; the
         * annotation itself leaves the path unchanged.
         */
        @Headers("https:true")
        @POST("forgetPassword/DalsRGBW")
        Observable<BaseResponse<Boolean>> forgetPassword(@Body RequestBody request);

        @GET("upgradeSuccess/DalsRGBW")
        Observable<BaseResponse<Boolean>> upgradeSuccess(@Query("uniID") String uniID);

        @POST("sendRequestCommand/DalsRGBW")
        Observable<BaseResponse<String>> sendRequestCommand(@Body RequestBody request);

        // 根据模块macAddress返回可以一同控制的用户列表
        @GET("getBindedUserListByMacAddress/DalsRGBW")
        Observable<BaseResponse<List<SOUserAccount>>> getBindedUserListByMacAddress(@Query("macAddress") String macAddress);

        @POST("reportError/DalsRGBW")
        Observable<BaseResponse<Boolean>> reportError(@Body RequestBody request);

        @POST("saveScene/DalsRGBW")
        Observable<BaseResponse<SOSceneItem>> saveScene(@Body RequestBody request);

        @Headers("https:true")
        @POST("registerUser/DalsRGBW")
        Observable<BaseResponse<RegisterResponse>> registerUser(@Body RequestBody request);

        @POST("saveSceneItems/DalsRGBW")
        Observable<BaseResponse<SOSceneItem>> saveSceneItems(@Body RequestBody request);

        @Headers("https:true")
        @POST("updatePassword/DalsRGBW")
        Observable<BaseResponse<Boolean>> updatePassword(@Body RequestBody request);

        @POST("addUserGroup/DalsRGBW")
        Observable<BaseResponse<SOGroupInfo>> addUserGroup(@Body RequestBody request);

        @Headers("https:true")
        @POST("login/DalsRGBW")
        Observable<BaseResponse<LoginResponse>> login(@Body RequestBody request);

        @POST("bindToAlexa/DalsRGBW")
        Observable<BaseResponse<AlexaUrlResponse>> bindToAlexa(@Body RequestBody request);

        @POST("shareDevice/DalsRGBW")
        Observable<BaseResponse<Boolean>> shareDevice(@Body RequestBody request);

        @POST("sendCommandBatch/DalsRGBW")
        Observable<BaseResponse<Boolean>> sendCommandBatch(@Body RequestBody request);

        @POST("manipulationGroup/DalsRGBW")
        Observable<BaseResponse<WidgetResponse>> manipulationGroup(@Body RequestBody request);

        @POST("bindToMeWithModelAES/DalsRGBW")
        Observable<BaseResponse<Boolean>> bindToMeWithModelAES(@Body RequestBody request);

        @POST("linkToAlexa/DalsRGBW")
        Observable<BaseResponse<Boolean>> linkToAlexa(@Body RequestBody request);

        @POST("versionComparison/DalsRGBW")
        Observable<BaseResponse<SoAppUpdateInfo>> versionComparison(@Body RequestBody request);

        @POST("updateGroupAndDevices/DalsRGBW")
        Observable<BaseResponse<SOGroupInfo>> updateGroupAndDevices(@Body RequestBody request);

        @Headers("https:true")
        @POST("bindToMeWithModel/DalsRGBW")
        Observable<BaseResponse<Boolean>> bindToMeWithModel(@Body RequestBody request);

        /**
         * This is the only path without the DalsRGBW segment, and changeServer is its only caller
         * here.
         */
        @POST("change/server")
        Observable<BaseResponse<Boolean>> changeServer(@Body RequestBody request);

        @POST("genCheckCode/DalsRGBW")
        Observable<BaseResponse<SOOTACheckCode>> genCheckCode(@Body RequestBody request);

        @GET("closeRemoteController/DalsRGBW")
        Observable<BaseResponse<Boolean>> closeRemoteController(@Query("macAddress") String macAddress);

        @GET("removeBindedUserItem/DalsRGBW")
        Observable<BaseResponse<Boolean>> removeBindedUserItem(@Query("macAddress") String macAddress, @Query("bindedUniID") String bindedUniID);

        @GET("removeDevice/DalsRGBW")
        Observable<BaseResponse<Boolean>> removeDevice(@Query("macAddress") String macAddress);

        // 获取用户创建的群组分组
        @GET("getUserGroupList/DalsRGBW")
        Observable<BaseResponse<List<SOGroupInfo>>> getUserGroupList();
    }


    /**
     * A service is requested from the factory on every call; this class keeps no service reference
     * of its own.
     */
    private static CloudService getService() {
        return CloudRetrofitFactory.getInstance().create(CloudService.class);
    }

    /**
     * Most wrappers follow the same pattern. They serialize the model with JsonConverter and wrap
     * it with RequestBodies.createBody. Then they pass the Observable through prepare and then
     * ResultTransformer, which turns BaseResponse<SOUpdateInfo> into SOUpdateInfo.
     */
    public static Observable<SOUpdateInfo> checkNewVersion(ModuleDetailInfo detailInfo) {
        CloudService api = getService();
        String json = JsonConverter.getInstance().toJson(detailInfo);
        return ApiCallHelper.prepare(api.checkNewVer(RequestBodies.createBody(json)))
                .compose(new ResultTransformer<>());
    }

    public static Observable<SOGroupInfo> addUserGroup(SOAddGroup soAddGroup) {
        CloudService api = getService();
        String json = JsonConverter.getInstance().toJson(soAddGroup);
        return ApiCallHelper.prepare(api.addUserGroup(RequestBodies.createBody(json)))
                .compose(new ResultTransformer<>());
    }

    public static Observable<Boolean> updateDeviceName(SODeviceNameInfo deviceNameInfo) {
        CloudService api = getService();

        // The endpoint expects a list under the key devices, so the single info is wrapped as a
        // one-element list, giving a body of the form {"devices":[{...}]}.
        ArrayList<SODeviceNameInfo> array = new ArrayList<>();
        array.add(deviceNameInfo);

        Map<String, Object> map = new HashMap<>();
        map.put("devices", array);
        String json = JsonConverter.getInstance().toJson(map);
        return ApiCallHelper.prepare(api.postUpdateDeviceName(RequestBodies.createBody(json)))
                .compose(new ResultTransformer<>());
    }

    public static Observable<SOGroupInfo> updateGroupAndDevices(SOGroupAddDelete addDelete) {
        CloudService api = getService();
        String json = JsonConverter.getInstance().toJson(addDelete);
        return ApiCallHelper.prepare(api.updateGroupAndDevices(RequestBodies.createBody(json)))
                .compose(new ResultTransformer<>());
    }

    /**
     * A non-empty securityID selects the AES endpoint and is written into the body. A null or
     * empty securityID leaves that field unset and uses bindToMeWithModel, which carries the https
     * header.
     */
    public static Observable<Boolean> bindModule(SOModuleItem moduleItem, String securityID, String opType) {
        boolean hasSecurityID = false;
        CloudService api = getService();
        SOBindModuleItem bindModuleItem = new SOBindModuleItem();
        bindModuleItem.moduleFriendlyName = moduleItem.deviceName;
        bindModuleItem.module = moduleItem;
        bindModuleItem.opType = opType;
        if (!TextUtils.isEmpty(securityID)) {
            hasSecurityID = true;
            bindModuleItem.securityID = securityID;
        }
        String json = JsonConverter.getInstance().toJson(bindModuleItem);
        // One body is built once and handed to whichever of the two endpoints the flag selects.
        RequestBody body = RequestBodies.createBody(json);
        return hasSecurityID ?
                ApiCallHelper.prepare(api.bindToMeWithModelAES(body))
                        .compose(new ResultTransformer<>()) :
                ApiCallHelper.prepare(api.bindToMeWithModel(body))
                        .compose(new ResultTransformer<>());
    }

    public static Observable<Boolean> removeDevice(String macAddress) {
        CloudService api = getService();
        return ApiCallHelper.prepare(api.removeDevice(macAddress))
                .compose(new ResultTransformer<>());
    }

    /**
     * The body is built by hand from four getters rather than by serializing the whole item, so
     * only sceneUniId, sceneName, fileMd5 and fileFormat reach the server.
     */
    public static Observable<SOSceneItem> saveScene(SceneItem item) {
        CloudService api = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sceneUniId", item.getSceneUniId());
        jsonObject.addProperty("sceneName", item.getSceneName());
        jsonObject.addProperty("fileMd5", item.getFileMd5());
        jsonObject.addProperty("fileFormat", item.getFileFormat());
        return ApiCallHelper.prepare(api.saveScene(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    /**
     * This posts to the same saveScene endpoint with the item's own sceneUniId. Only sceneName is
     * replaced by newName, and nothing else in the body differs from saveScene.
     */
    public static Observable<SOSceneItem> saveSceneAs(SceneItem item, String newName) {
        CloudService api = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sceneUniId", item.getSceneUniId());
        jsonObject.addProperty("sceneName", newName);
        jsonObject.addProperty("fileMd5", item.getFileMd5());
        jsonObject.addProperty("fileFormat", item.getFileFormat());
        return ApiCallHelper.prepare(api.saveScene(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());

    }

    public static Observable<SOSceneItem> saveSceneItems(SOSaveSceneDetailItem sceneItem) {
        CloudService api = getService();
        String json = JsonConverter.getInstance().toJson(sceneItem);
        return ApiCallHelper.prepare(api.saveSceneItems(RequestBodies.createBody(json)))
                .compose(new ResultTransformer<>());
    }

    public static Observable<SoAppUpdateInfo> compareAppVersion(SoAppUpdateDetail updateDetail) {
        CloudService api = getService();
        String json = JsonConverter.getInstance().toJson(updateDetail);
        // Here ResultTransformer is applied to the raw Retrofit Observable before prepare, the
        // reverse of the order in checkNewVersion. shareDevice, bindToAlexa, getBoundDevices,
        // getSceneIcons and getBoundUsers use the same inner order.
        return ApiCallHelper.prepare(api.versionComparison(RequestBodies.createBody(json))
                .compose(new ResultTransformer<>()));
    }

    public static Observable<Boolean> shareDevice(SoShareDeviceDetail deviceDetail) {
        CloudService api = getService();
        String json = JsonConverter.getInstance().toJson(deviceDetail);
        return ApiCallHelper.prepare(api.shareDevice(RequestBodies.createBody(json))
                .compose(new ResultTransformer<>()));
    }

    public static Observable<SynchronizeGroupScene> batchGroupScene(SynchronizeGroupScene scene) {
        CloudService api = getService();
        String json = JsonConverter.getInstance().toJson(scene);
        return ApiCallHelper.prepare(api.batchGroupScene(RequestBodies.createBody(json)))
                .compose(new ResultTransformer<>());
    }

    /**
     * The body is the single field serverCode, sent to the change/server path.
     */
    public static Observable<Boolean> changeServer(String code) {
        CloudService api = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serverCode", code);
        return ApiCallHelper.prepare(api.changeServer(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    public static Observable<AlexaUrlResponse> bindToAlexa(AlexaRequest request) {
        CloudService api = getService();
        String json = JsonConverter.getInstance().toJson(request);
        return ApiCallHelper.prepare(api.bindToAlexa(RequestBodies.createBody(json))
                .compose(new ResultTransformer<>()));
    }

    /**
     * os and code are sent as two string fields of one JSON object.
     */
    public static Observable<Boolean> linkToAlexa(String os, String code) {
        CloudService api = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("os", os);
        jsonObject.addProperty("code", code);
        return ApiCallHelper.prepare(api.linkToAlexa(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    /**
     * The three values go into a JSON body exactly as passed in, and the request goes to the login
     * endpoint, which carries the https header.
     */
    public static Observable<LoginResponse> login(String userID, String password, String clientID) {
        CloudService api = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userID", userID);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("clientID", clientID);
        return ApiCallHelper.prepare(api.login(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    /**
     * isOpen is sent as the boolean field manipulation, so true gives {"groupUniID":...,
     * "manipulation":true}.
     */
    public static Observable<WidgetResponse> manipulateGroup(String groupUniID, boolean isOpen) {
        CloudService api = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupUniID", groupUniID);
        jsonObject.addProperty("manipulation", isOpen);
        return ApiCallHelper.prepare(api.manipulationGroup(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    /**
     * The key is spelled sceneUniID here, while saveScene and the deleteScene query use
     * sceneUniId. Each must match the server's field name exactly.
     */
    public static Observable<WidgetResponse> manipulateScene(String sceneUniID) {
        CloudService api = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sceneUniID", sceneUniID);
        return ApiCallHelper.prepare(api.manipulationScene(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    /**
     * data goes out as hex text from HexConverter under hexData, and responseLength goes out as
     * responseCount. The String result is whatever the server puts in the envelope's data.
     */
    public static Observable<String> sendRequestCommand(String macAddress, byte[] data, int responseLength) {
        CloudService api = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("macAddress", macAddress);
        jsonObject.addProperty("hexData", HexConverter.toHexString(data));
        jsonObject.addProperty("responseCount", responseLength);
        return ApiCallHelper.prepare(api.sendRequestCommand(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    /**
     * The list is wrapped under the key dataCommandItems. sendCommandBatchSync also builds its
     * request through this method.
     */
    public static Observable<Boolean> sendCommandBatch(List<SODataCommandItem> dataCommandItems) {
        CloudService api = getService();
        Map<String, Object> data = new HashMap<>();
        data.put("dataCommandItems", dataCommandItems);
        String json = JsonConverter.getInstance().toJson(data);
        return ApiCallHelper.prepare(api.sendCommandBatch(RequestBodies.createBody(json)))
                .compose(new ResultTransformer<>());
    }

    /**
     * A single monitor is shared by every awaitResponse call and by signalDone. Each waiter waits
     * until its own response is in done, which holds it weakly, so an answer that comes after its
     * waiter was interrupted is not kept.
     */
    private static final Object lock = new Object();
    /**
     * WeakHashMap is not thread-safe, which is why add and remove on this set both happen only
     * while holding lock.
     */
    private static final Set<BaseResponse<?>> done = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Marks the response as filled and wakes the thread waiting for it in awaitResponse.
     */
    static void signalDone(BaseResponse<?> response) {
        // Delegates to notifyLock, so callers in this package reach the same monitor and set as
        // the success path in awaitResponse.
        notifyLock(response);
    }

    private static void notifyLock(BaseResponse<?> response) {
        synchronized (lock) {
            // The response is added before notifyAll in the same block, so a woken waiter finds it
            // in done. A signal that arrives before the waiter reaches wait is not lost, because
            // the waiter checks done before waiting.
            done.add(response);
            lock.notifyAll();
        }
    }

    // Subscribes and blocks the calling thread until the request succeeds or fails.
    private static <T> BaseResponse<T> awaitResponse(Observable<T> observable) throws InterruptedException {
        // The response starts as a failure, with code 400 and a placeholder message. If the error
        // path leaves these fields alone, the caller still sees a failure rather than success with
        // null data.
        final BaseResponse<T> response = new BaseResponse<>();
        response.data = null;
        response.code = 400;
        response.msg = "未知错误";
        // These writes happen before notifyLock takes the lock. The waiter reads them only after
        // reacquiring the same lock, so it sees the filled values.
        observable.subscribe(data -> {
            response.data = data;
            response.code = 0;
            response.msg = "";
            CloudApi.notifyLock(response);
        }, new ResponseErrorConsumer(response));
        // If the observable emits during subscribe on this thread, done already holds the response
        // and the loop exits without waiting. The calling thread must not be the one that later
        // delivers the result, because it is blocked here.
        synchronized (lock) {
            // remove both tests for the response and clears its entry, so finished responses do
            // not pile up in the set. The loop repeats after spurious wakeups and after notifyAll
            // calls meant for other waiters.
            while (!done.remove(response)) {
                lock.wait();
            }
        }
        return response;
    }

    /**
     * An empty list returns a CallResult with nothing set and sends no request. A null list throws
     * before any request is made. Success stores the string "true", a server failure copies its
     * code and msg, and an interrupt is printed, restored on the thread and set as code 400 with the
     * placeholder message of awaitResponse.
     */
    public static CallResult<String> sendCommandBatchSync(List<SODataCommandItem> commands) {
        CallResult<String> result = new CallResult<>();
        // size() cannot be negative, so this test only catches an empty list.
        if (commands.size() <= 0) {
            return result;
        }
        try {
            // The current thread blocks until awaitResponse is signalled, so callers must run this
            // off any thread that delivers the request's result.
            BaseResponse<Boolean> response = awaitResponse(CloudApi.sendCommandBatch(commands));
            // The Boolean payload itself is never read; when isSuccess holds, the data is set to
            // "true" whatever the server returned.
            if (response.isSuccess()) {
                result.setData("true");
            } else {
                result.setError(response.code, response.msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Catching InterruptedException clears the thread's interrupt flag, so setting it
            // again keeps the interrupt visible to code further up the stack.
            Thread.currentThread().interrupt();
            result.setError(400, "未知错误");
        }
        return result;
    }

    public static Observable<List<SOModuleItem>> getBoundDevices() {
        CloudService api = getService();
        return ApiCallHelper.prepare(api.getMyBindDevicesAndState()
                .compose(new ResultTransformer<>()));
    }

    public static Observable<List<SOGroupInfo>> getUserGroups() {
        CloudService api = getService();
        return ApiCallHelper.prepare(api.getUserGroupList())
                .compose(new ResultTransformer<>());
    }

    public static Observable<SOOTACheckCode> generateCheckCode(ModuleDetailInfo detailInfo) {
        CloudService api = getService();
        String json = JsonConverter.getInstance().toJson(detailInfo);

        // The serialized model is reparsed into an org.json JSONObject so that appSys and appVer
        // can be added. appSys is fixed to Android, and appVer is the SDK level as a string, for
        // example "30" on API level 30.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            jsonObject.put("appSys", "Android");
            jsonObject.put("appVer", "" + Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error yields null instead of an Observable, so callers must check for null
            // before subscribing.
            return null;
        }
        return ApiCallHelper.prepare(api.genCheckCode(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    public static Observable<Boolean> closeRemoteController(String macAddress) {
        CloudService service = getService();
        return ApiCallHelper.prepare(service.closeRemoteController(macAddress))
                .compose(new ResultTransformer<>());
    }

    /**
     * Both values travel as query parameters named macAddress and bindedUniID.
     */
    public static Observable<Boolean> removeBindedUserItem(String macAddress, String bindedUniID) {
        CloudService service = getService();
        return ApiCallHelper.prepare(service.removeBindedUserItem(macAddress, bindedUniID))
                .compose(new ResultTransformer<>());
    }

    /**
     * serverCode travels in the same JSON body as the credentials, and the request carries the
     * https header.
     */
    public static Observable<RegisterResponse> registerUser(String userID, String password, String serverCode) {
        CloudService service = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userID", userID);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("serverCode", serverCode);
        return ApiCallHelper.prepare(service.registerUser(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    public static Observable<List<Nation>> getNations() {
        CloudService service = getService();
        return ApiCallHelper.prepare(service.loadNation())
                .compose(new ResultTransformer<>());
    }

    public static Observable<String> deleteScene(String sceneUniId) {
        CloudService service = getService();
        return ApiCallHelper.prepare(service.deleteScene(sceneUniId))
                .compose(new ResultTransformer<>());
    }

    /**
     * This call is fire-and-forget. It subscribes itself, ignores the Boolean and only prints
     * errors, and because no subscription is returned the caller cannot cancel it.
     */
    public static void reportError(String uniID, String message) {
        CloudService service = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uniID", uniID);
        jsonObject.addProperty("errorMessage", message);
        ApiCallHelper.prepare(service.reportError(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>())
                .subscribe(aBoolean -> {
                }, Throwable::printStackTrace);
    }

    public static Observable<Boolean> deleteUserGroup(String groupUniID) {
        CloudService service = getService();
        return ApiCallHelper.prepare(service.deleteUserGroup(groupUniID))
                .compose(new ResultTransformer<>());
    }

    /**
     * The old and new passwords are sent as oldPassword and newPassword to an endpoint that
     * carries the https header.
     */
    public static Observable<Boolean> updatePassword(String originPassword, String newPassword) {
        CloudService service = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("oldPassword", originPassword);
        jsonObject.addProperty("newPassword", newPassword);
        return ApiCallHelper.prepare(service.updatePassword(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    public static Observable<List<SOSceneItem>> getScenes() {
        CloudService service = getService();
        return ApiCallHelper.prepare(service.loadScene())
                .compose(new ResultTransformer<>());
    }

    /**
     * Only userID is sent; the endpoint carries the https header.
     */
    public static Observable<Boolean> forgetPassword(String userID) {
        CloudService service = getService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userID", userID);
        return ApiCallHelper.prepare(service.forgetPassword(RequestBodies.createBody(jsonObject.toString())))
                .compose(new ResultTransformer<>());
    }

    public static Observable<List<InsideIcon>> getSceneIcons() {
        CloudService service = getService();
        return ApiCallHelper.prepare(service.loadSceneIcon()
                .compose(new ResultTransformer<>()));
    }

    public static Observable<List<SOUserAccount>> getBoundUsers(String macAddress) {
        CloudService service = getService();
        return ApiCallHelper.prepare(service.getBindedUserListByMacAddress(macAddress)
                .compose(new ResultTransformer<>()));
    }

    /**
     * The macAddress argument is sent as the uniID query parameter. The call subscribes with no
     * consumers, so its result is discarded.
     */
    public static void resetSocketSuccess(String macAddress) {
        CloudService service = getService();
        ApiCallHelper.prepare(service.resetedSocketSuccess(macAddress))
                .compose(new ResultTransformer<>())
                .subscribe();
    }

    /**
     * Like reportError, this subscribes itself, ignores the result and only prints errors.
     */
    public static void upgradeSuccess(String uniID) {
        CloudService service = getService();
        ApiCallHelper.prepare(service.upgradeSuccess(uniID))
                .compose(new ResultTransformer<>())
                .subscribe(aBoolean -> {
                }, Throwable::printStackTrace);
    }
}
