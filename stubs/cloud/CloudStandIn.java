// Stand-in: a plain replacement of the cloud that keeps accounts, devices, groups and scenes and
// commands the devices. It is not the cloud: it keeps what it is sent in memory, answers each path
// of CloudService and SceneImageService with the cloud's envelope, and echoes device commands.
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;

public class CloudStandIn {
    private static final List<String> ANSWER_TRUE = Arrays.asList("postUpdateDeviceName", "deleteUserGroup",
            "resetedSocketSuccess", "forgetPassword", "upgradeSuccess", "reportError", "updatePassword",
            "shareDevice", "sendCommandBatch", "bindToMeWithModelAES", "bindToMeWithModel", "linkToAlexa",
            "change/server", "closeRemoteController", "removeBindedUserItem", "removeDevice");
    private static final List<String> ANSWER_BODY = Arrays.asList("checkNewVer", "genCheckCode",
            "versionComparison", "batchGroupScene", "saveScene", "saveSceneItems", "addUserGroup",
            "updateGroupAndDevices", "manipulationGroup", "manipulationScene", "bindToAlexa", "registerUser");
    private static final String NATIONS =
            "[{\"name\":\"Europe\",\"serverCode\":\"eu\"},{\"name\":\"America\",\"serverCode\":\"us\"}]";

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, JsonElement> modules = new LinkedHashMap<>();
    private final Map<String, JsonElement> scenes = new LinkedHashMap<>();
    /** A group is known here by its name. */
    private final Map<String, JsonElement> groups = new LinkedHashMap<>();
    private final Map<String, JsonArray> sharedUsers = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final JsonArray icons = new JsonArray();

    /** Listens on this loopback port, or on any free one for 0. */
    public CloudStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, for the cloud.url setting. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1).replace("/DalsRGBW", "");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (name.startsWith("download")) {
            String id = query.get(name.equals("downloadSceneImg") ? "sceneUniId" : "iconMd5");
            send(exchange, 200, "application/octet-stream", pictures.getOrDefault(id, new byte[0]));
            return;
        }
        JsonObject body = type != null && type.startsWith("application/json")
                ? JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        JsonElement data = ANSWER_TRUE.contains(name) ? new JsonPrimitive(true) : ANSWER_BODY.contains(name) ? body : null;
        switch (name) {
            case "registerUser":
                if (passwords.putIfAbsent(text(body, "userID"), text(body, "password")) != null) {
                    answer(exchange, 1, "this user exists already", null);
                    return;
                }
                break;
            case "login":
                String password = passwords.get(text(body, "userID"));
                if (password == null || !password.equals(text(body, "password"))) {
                    answer(exchange, 2, "wrong user or password", null);
                    return;
                }
                JsonObject login = new JsonObject();
                login.add("uniID", body.get("userID"));
                data = login;
                break;
            case "bindToMeWithModelAES":
            case "bindToMeWithModel":
                modules.put(text(body.getAsJsonObject("module"), "macAddress"), body.get("module"));
                break;
            case "removeDevice":
                modules.remove(query.get("macAddress"));
                break;
            case "shareDevice":
                JsonObject user = new JsonObject();
                user.add("userID", body.get("userID"));
                sharedUsers.computeIfAbsent(text(body, "macAddress"), mac -> new JsonArray()).add(user);
                break;
            case "saveScene":
                scenes.put(text(body, "sceneUniId"), body);
                break;
            case "deleteScene":
                scenes.remove(query.get("sceneUniId"));
                data = new JsonPrimitive(query.get("sceneUniId"));
                break;
            case "addUserGroup":
                groups.put(text(body, "groupName"), body);
                break;
            case "deleteUserGroup":
                groups.remove(query.get("groupUniID"));
                break;
            case "sendRequestCommand":
                data = body.get("hexData");
                break;
            case "loadScene":
                data = gson.toJsonTree(scenes.values());
                break;
            case "getMyBindDevicesAndState":
                data = gson.toJsonTree(modules.values());
                break;
            case "getUserGroupList":
                data = gson.toJsonTree(groups.values());
                break;
            case "getBindedUserListByMacAddress":
                data = sharedUsers.getOrDefault(query.get("macAddress"), new JsonArray());
                break;
            case "loadSceneIcon":
                data = icons;
                break;
            case "loadNation":
                data = JsonParser.parseString(NATIONS);
                break;
            case "uploadSceneImg":
                try (MultipartReader reader = new MultipartReader(ResponseBody.create(raw, MediaType.get(type)))) {
                    byte[] bytes = reader.nextPart().body().readByteArray();
                    pictures.put(query.get("sceneUniId"), bytes);
                    pictures.put(query.get("fileMd5"), bytes);
                }
                JsonObject icon = new JsonObject();
                icon.addProperty("iconMd5", query.get("fileMd5"));
                icons.add(icon);
                data = gson.toJsonTree(query);
                break;
            default:
                if (data == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
        }
        answer(exchange, 0, "", data);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private void answer(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
