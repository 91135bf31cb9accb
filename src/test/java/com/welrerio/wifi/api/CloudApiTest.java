/*
 * Checks each CloudApi call against the shared MockCloud server. A test queues an enveloped
 * answer, makes the call and blocks on it, then takes the recorded request to check its method,
 * its path with the query, and its JSON body. The server hands out queued answers in the order
 * requests arrive, and it keeps every request in one queue for the whole run. So each test must
 * queue its answers before calling and take every request it causes, or a later take sees a stale
 * request.
 */
package com.welrerio.wifi.api;

import static com.welrerio.wifi.api.MockCloud.SERVER;
import static com.welrerio.wifi.api.MockCloud.answer;
import static com.welrerio.wifi.api.MockCloud.body;
import static com.welrerio.wifi.api.MockCloud.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.WebService.Models.AlexaRequest;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import com.welrerio.wifi.WebService.Models.SOGroupAddDelete;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOSaveSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SoAppUpdateDetail;
import com.welrerio.wifi.WebService.Models.SoShareDeviceDetail;
import com.welrerio.wifi.WebService.Models.SynchronizeGroupScene;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric lets the Android types the library touches run on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    /**
     * JSON literal true as envelope data. Calls typed Boolean read it as true, and String-typed
     * ones get the text true from Gson.
     */
    private static final String OK = "true";

    /**
     * One command for the batch calls; a singleton list, so the tests can check that the array
     * they send has size one.
     */
    private static List<SODataCommandItem> commands() {
        SODataCommandItem item = new SODataCommandItem();
        item.macAddress = "AA";
        item.hexData = "01";
        return Collections.singletonList(item);
    }

    @Test
    public void registerUser() throws Exception {
        answer("{\"uniID\":\"u1\"}");
        assertEquals("u1", CloudApi.registerUser("ann", "pw", "eu").blockingFirst().uniID);
        // The registration request must carry the https header with the value true.
        assertEquals("true", take("POST", "/registerUser/DalsRGBW").getHeader("https"));
    }

    @Test
    public void login() throws Exception {
        answer("{\"uniID\":\"u1\"}");
        assertEquals("u1", CloudApi.login("ann", "pw", "c1").blockingFirst().uniID);
        // The password travels in the JSON body; the exact path check shows there is no query
        // string.
        assertEquals("pw", body("POST", "/login/DalsRGBW").get("password").getAsString());
    }

    @Test
    public void updatePassword() throws Exception {
        answer(OK);
        assertTrue(CloudApi.updatePassword("old", "new").blockingFirst());
        assertEquals("new", body("POST", "/updatePassword/DalsRGBW").get("newPassword").getAsString());
    }

    @Test
    public void forgetPassword() throws Exception {
        answer(OK);
        assertTrue(CloudApi.forgetPassword("ann").blockingFirst());
        assertEquals("ann", body("POST", "/forgetPassword/DalsRGBW").get("userID").getAsString());
    }

    @Test
    public void chooseServer() throws Exception {
        answer("[{\"name\":\"Europe\",\"serverCode\":\"eu\"}]");
        assertEquals("eu", CloudApi.getNations().blockingFirst().get(0).serverCode);
        // Taking the GET checks its path and keeps the request queue in step for the body check
        // that follows.
        take("GET", "/loadNation/DalsRGBW");
        answer(OK);
        assertTrue(CloudApi.changeServer("eu").blockingFirst());
        // changeServer uses its own path, with no DalsRGBW segment, and sends the code chosen from
        // the nation list.
        assertEquals("eu", body("POST", "/change/server").get("serverCode").getAsString());
    }

    @Test
    public void bindModuleRoutesBySecurityID() throws Exception {
        SOModuleItem module = new SOModuleItem();
        module.deviceName = "Lamp";
        answer(OK);
        assertTrue(CloudApi.bindModule(module, "sec", "add").blockingFirst());
        // With a non-empty security ID the call goes to the AES path and sends securityID; the
        // module's deviceName becomes moduleFriendlyName.
        JsonObject sent = body("POST", "/bindToMeWithModelAES/DalsRGBW");
        assertEquals("sec", sent.get("securityID").getAsString());
        assertEquals("Lamp", sent.get("moduleFriendlyName").getAsString());
        // Both null and the empty string count as no security ID: the plain path is used and the
        // key is absent from the body.
        for (String none : new String[]{null, ""}) {
            answer(OK);
            assertTrue(CloudApi.bindModule(module, none, "add").blockingFirst());
            assertFalse(body("POST", "/bindToMeWithModel/DalsRGBW").has("securityID"));
        }
    }

    @Test
    public void getBoundDevices() throws Exception {
        answer("[{\"macAddress\":\"AA\",\"deviceName\":\"Lamp\"}]");
        assertEquals("Lamp", CloudApi.getBoundDevices().blockingFirst().get(0).deviceName);
        // Taken after the assert, since blockingFirst has already finished the whole exchange.
        take("GET", "/getMyBindDevicesAndState/DalsRGBW");
    }

    @Test
    public void updateDeviceName() throws Exception {
        SODeviceNameInfo info = new SODeviceNameInfo();
        info.deviceName = "Desk";
        answer(OK);
        assertTrue(CloudApi.updateDeviceName(info).blockingFirst());
        // A single rename goes out wrapped as the first element of a devices array.
        assertEquals("Desk", body("POST", "/postUpdateDeviceName/DalsRGBW").getAsJsonArray("devices")
                .get(0).getAsJsonObject().get("deviceName").getAsString());
    }

    @Test
    public void removeDevice() throws Exception {
        answer(OK);
        assertTrue(CloudApi.removeDevice("AA").blockingFirst());
        // The MAC goes out as a query parameter of a GET, so the exact path with its query is
        // checked.
        take("GET", "/removeDevice/DalsRGBW?macAddress=AA");
    }

    @Test
    public void shareDevice() throws Exception {
        SoShareDeviceDetail detail = new SoShareDeviceDetail();
        detail.userID = "bob";
        answer(OK);
        // Covers a share round: share with a user, list the users bound to the device, then remove
        // one of them.
        assertTrue(CloudApi.shareDevice(detail).blockingFirst());
        assertEquals("bob", body("POST", "/shareDevice/DalsRGBW").get("userID").getAsString());
        answer("[{\"uniID\":\"u2\"}]");
        assertEquals("u2", CloudApi.getBoundUsers("AA").blockingFirst().get(0).uniID);
        take("GET", "/getBindedUserListByMacAddress/DalsRGBW?macAddress=AA");
        answer(OK);
        assertTrue(CloudApi.removeBindedUserItem("AA", "u2").blockingFirst());
        // Two query parameters, in the order macAddress then bindedUniID.
        take("GET", "/removeBindedUserItem/DalsRGBW?macAddress=AA&bindedUniID=u2");
    }

    @Test
    public void commandDevices() throws Exception {
        answer("\"0AFF\"");
        // Bytes 0x0A and 0xFF must go out as the upper-case hex text 0AFF, two digits per byte;
        // the answer data comes back as a plain string.
        assertEquals("0AFF", CloudApi.sendRequestCommand("AA", new byte[]{0x0A, (byte) 0xFF}, 3).blockingFirst());
        JsonObject sent = body("POST", "/sendRequestCommand/DalsRGBW");
        assertEquals("0AFF", sent.get("hexData").getAsString());
        // responseCount travels as a JSON number, not as text.
        assertEquals(3, sent.get("responseCount").getAsInt());
        answer(OK);
        assertTrue(CloudApi.sendCommandBatch(commands()).blockingFirst());
        assertEquals(1, body("POST", "/sendCommandBatch/DalsRGBW").getAsJsonArray("dataCommandItems").size());
        answer(OK);
        // The sync variant returns a CallResult instead of an Observable; the JSON true lands in
        // it as the string true.
        assertEquals("true", CloudApi.sendCommandBatchSync(commands()).getData());
        // The request is taken after the call because the call itself has already waited for its
        // answer.
        take("POST", "/sendCommandBatch/DalsRGBW");
        answer(OK);
        assertTrue(CloudApi.closeRemoteController("AA").blockingFirst());
        take("GET", "/closeRemoteController/DalsRGBW?macAddress=AA");
    }

    @Test(timeout = 20000)
    public void sendCommandBatchSyncFailures() throws Exception {
        // Counting requests before and after shows that an empty command list gives a result with
        // no data and code 0 without reaching the server.
        int before = SERVER.getRequestCount();
        CallResult<String> empty = CloudApi.sendCommandBatchSync(Collections.emptyList());
        assertNull(empty.getData());
        assertEquals(0, empty.getCode());
        assertEquals(before, SERVER.getRequestCount());

        // An envelope with code 5 is a refusal: the result holds that code and message and no
        // data.
        answer(5, "offline", "null");
        CallResult<String> refused = CloudApi.sendCommandBatchSync(commands());
        take("POST", "/sendCommandBatch/DalsRGBW");
        assertNull(refused.getData());
        assertEquals(5, refused.getCode());
        assertEquals("offline", refused.getMsg());

        // A bare HTTP 500 with no envelope: the result code is 400 and the message mentions the
        // 500 status.
        SERVER.enqueue(new MockResponse().setResponseCode(500));
        CallResult<String> broken = CloudApi.sendCommandBatchSync(commands());
        take("POST", "/sendCommandBatch/DalsRGBW");
        assertEquals(400, broken.getCode());
        assertTrue(broken.getMsg().contains("500"));

        // A slow answer is awaited while a second call is answered at once, before it waits.
        SERVER.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":true}").setBodyDelay(1, TimeUnit.SECONDS));
        // A one-slot array lets the thread's lambda hand its result back, since a lambda can only
        // capture effectively final locals.
        CallResult<?>[] slow = new CallResult<?>[1];
        Thread first = new Thread(() -> slow[0] = CloudApi.sendCommandBatchSync(commands()));
        first.start();
        // Taking the first request before queuing the next answer ties the slow answer to the
        // first call, because the server pairs answers with requests in arrival order.
        take("POST", "/sendCommandBatch/DalsRGBW");
        // With the io scheduler handler returning trampoline, work scheduled on Schedulers.io()
        // runs on the calling thread. So the second call's answer is in before that call starts to
        // wait.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            answer(OK);
            assertEquals("true", CloudApi.sendCommandBatchSync(commands()).getData());
        } finally {
            // Reset in finally so the swapped scheduler never carries into later tests, even when
            // the assert fails.
            RxJavaPlugins.reset();
        }
        take("POST", "/sendCommandBatch/DalsRGBW");
        // Joining waits for the delayed first call, whose result must still be its own true after
        // the second call has completed.
        first.join();
        assertEquals("true", slow[0].getData());
    }

    @Test
    public void serverRefusalReachesOnError() throws Exception {
        // Code 2 in the envelope makes the Observable fail; blockingFirst rethrows the
        // RequestErrorException with the server's code and message.
        answer(2, "wrong password", "null");
        try {
            CloudApi.login("ann", "bad", "c1").blockingFirst();
            fail();
        } catch (RequestErrorException e) {
            assertEquals(2, e.getCode());
            assertEquals("wrong password", e.getMessage());
        }
        // The refused request is still recorded on the server and must be taken.
        take("POST", "/login/DalsRGBW");
    }

    @Test
    public void updateFirmware() throws Exception {
        ModuleDetailInfo detail = new ModuleDetailInfo();
        detail.version = "1.0";
        answer("{\"version\":\"2.0\"}");
        assertEquals("2.0", CloudApi.checkNewVersion(detail).blockingFirst().version);
        assertEquals("1.0", body("POST", "/checkNewVer/DalsRGBW").get("version").getAsString());
        answer("{\"checkCode\":\"c9\"}");
        assertEquals("c9", CloudApi.generateCheckCode(detail).blockingFirst().checkCode);
        // generateCheckCode sends the module's version and adds appSys and appVer fields, which
        // the test pins as Android and 35.
        JsonObject sent = body("POST", "/genCheckCode/DalsRGBW");
        assertEquals("1.0", sent.get("version").getAsString());
        assertEquals("Android", sent.get("appSys").getAsString());
        assertEquals("35", sent.get("appVer").getAsString());
        answer(OK);
        // upgradeSuccess is not blocked on; take waits up to five seconds for its request to
        // arrive.
        CloudApi.upgradeSuccess("u1");
        take("GET", "/upgradeSuccess/DalsRGBW?uniID=u1");
    }

    @Test
    public void resetSocketSuccess() throws Exception {
        answer(OK);
        CloudApi.resetSocketSuccess("AA");
        // The argument is sent as the uniID query parameter of a GET.
        take("GET", "/resetedSocketSuccess/DalsRGBW?uniID=AA");
    }

    @Test
    public void reportError() throws Exception {
        answer(OK);
        CloudApi.reportError("u1", "boom");
        // The message goes out under the errorMessage key of a POST body.
        assertEquals("boom", body("POST", "/reportError/DalsRGBW").get("errorMessage").getAsString());
    }

    @Test
    public void manageGroups() throws Exception {
        SOAddGroup add = new SOAddGroup();
        add.groupName = "Hall";
        answer("{\"groupUniID\":\"g1\"}");
        // addUserGroup posts the name and reads back the new groupUniID.
        assertEquals("g1", CloudApi.addUserGroup(add).blockingFirst().groupUniID);
        assertEquals("Hall", body("POST", "/addUserGroup/DalsRGBW").get("groupName").getAsString());
        answer("[{\"groupName\":\"Hall\"}]");
        assertEquals("Hall", CloudApi.getUserGroups().blockingFirst().get(0).groupName);
        take("GET", "/getUserGroupList/DalsRGBW");
        SOGroupAddDelete change = new SOGroupAddDelete();
        change.groupUniID = "g1";
        answer("{\"groupUniID\":\"g1\"}");
        // updateGroupAndDevices posts the change object as it is, keyed by groupUniID.
        assertEquals("g1", CloudApi.updateGroupAndDevices(change).blockingFirst().groupUniID);
        assertEquals("g1", body("POST", "/updateGroupAndDevices/DalsRGBW").get("groupUniID").getAsString());
        answer(OK);
        assertTrue(CloudApi.deleteUserGroup("g1").blockingFirst());
        // Deletion is a GET with the group id in the query.
        take("GET", "/deleteUserGroup/DalsRGBW?groupUniID=g1");
    }

    @Test
    public void manipulateGroup() throws Exception {
        answer("{\"manipulation\":true}");
        assertTrue(CloudApi.manipulateGroup("g1", true).blockingFirst().manipulation);
        // The flag goes out as a JSON boolean under manipulation, and the answer's manipulation is
        // read back.
        assertTrue(body("POST", "/manipulationGroup/DalsRGBW").get("manipulation").getAsBoolean());
    }

    @Test
    public void manageScenes() throws Exception {
        SceneItem item = new SceneItem("s1", "Evening", "abc", "png");
        answer("{\"sceneUniId\":\"s1\"}");
        assertEquals("s1", CloudApi.saveScene(item).blockingFirst().sceneUniId);
        assertEquals("abc", body("POST", "/saveScene/DalsRGBW").get("fileMd5").getAsString());
        answer("{\"sceneUniId\":\"s1\"}");
        // saveSceneAs keeps the item's id but sends the new name, on the same saveScene path.
        CloudApi.saveSceneAs(item, "Night").blockingFirst();
        JsonObject sent = body("POST", "/saveScene/DalsRGBW");
        assertEquals("s1", sent.get("sceneUniId").getAsString());
        assertEquals("Night", sent.get("sceneName").getAsString());
        SOSaveSceneDetailItem detail = new SOSaveSceneDetailItem();
        detail.dataCommandItems = commands();
        answer("{\"sceneUniId\":\"s1\"}");
        CloudApi.saveSceneItems(detail).blockingFirst();
        // The detail's command list is sent whole as dataCommandItems.
        assertEquals(1, body("POST", "/saveSceneItems/DalsRGBW").getAsJsonArray("dataCommandItems").size());
        answer("[{\"sceneName\":\"Evening\"}]");
        assertEquals("Evening", CloudApi.getScenes().blockingFirst().get(0).sceneName);
        // Listing scenes is a POST, unlike the nation, device and group lists, which are GETs.
        take("POST", "/loadScene/DalsRGBW");
        answer("\"s1\"");
        // deleteScene's answer data is the deleted id as a string.
        assertEquals("s1", CloudApi.deleteScene("s1").blockingFirst());
        take("GET", "/deleteScene/DalsRGBW?sceneUniId=s1");
    }

    @Test
    public void manipulateScene() throws Exception {
        answer("{\"manipulation\":false}");
        assertFalse(CloudApi.manipulateScene("s1").blockingFirst().manipulation);
        // The argument goes out as sceneUniID with a capital D, unlike the sceneUniId key used in
        // the other scene calls.
        assertEquals("s1", body("POST", "/manipulationScene/DalsRGBW").get("sceneUniID").getAsString());
    }

    @Test
    public void batchGroupScene() throws Exception {
        SynchronizeGroupScene sync = new SynchronizeGroupScene();
        // scenes is set to an empty list so it appears in the body; Gson drops null fields by
        // default, so groups, left null, is absent.
        sync.scenes = Collections.emptyList();
        answer("{\"groups\":[{\"groupName\":\"Hall\"}]}");
        assertEquals("Hall", CloudApi.batchGroupScene(sync).blockingFirst().groups.get(0).groupName);
        assertTrue(body("POST", "/batchGroupScene/DalsRGBW").has("scenes"));
    }

    @Test
    public void linkAlexa() throws Exception {
        AlexaRequest request = new AlexaRequest();
        request.os = "android";
        answer("{\"url\":\"link\"}");
        assertEquals("link", CloudApi.bindToAlexa(request).blockingFirst().url);
        assertEquals("android", body("POST", "/bindToAlexa/DalsRGBW").get("os").getAsString());
        answer(OK);
        assertTrue(CloudApi.linkToAlexa("android", "k1").blockingFirst());
        // linkToAlexa sends its second argument under the key code.
        assertEquals("k1", body("POST", "/linkToAlexa/DalsRGBW").get("code").getAsString());
    }

    @Test
    public void compareAppVersion() throws Exception {
        SoAppUpdateDetail detail = new SoAppUpdateDetail();
        detail.appVer = "1.2";
        answer("{\"version\":\"1.3\"}");
        assertEquals("1.3", CloudApi.compareAppVersion(detail).blockingFirst().version);
        // The detail goes out as it is, with appVer under its own key.
        assertEquals("1.2", body("POST", "/versionComparison/DalsRGBW").get("appVer").getAsString());
    }
}
