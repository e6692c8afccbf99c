/*
 * Stand-in server (see ConventionServer): the start and sign-in area. getBaseUrl, one-time
 * passwords for sign-in by mobile or email, categories and sign-up.
 */
package conventionserver;

import conventionserver.ConventionServer.ApiError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class UserApi {

    private final ConventionServer server;
    private final SecureRandom random = new SecureRandom();
    /** Pending sign-ins by token: the user id and the OTP sent to that user. */
    private final Map<String, String[]> pending = new HashMap<>();

    private UserApi(ConventionServer server) {
        this.server = server;
    }

    static void register(ConventionServer server) throws Exception {
        UserApi api = new UserApi(server);
        JSONArray categories = server.seedArray("categories");
        server.route("Api/getBaseUrl", request -> new JSONObject()
                .put("url", server.baseUrl())
                .put("host", "127.0.0.1")
                .put("port", String.valueOf(server.mqttPort())));
        server.route("user/validate", api::validate);
        server.route("user/verify", api::verify);
        server.route("user/getCategories", request -> new JSONObject().put("categories", categories));
        server.route("User/signup", api::signup);
    }

    private JSONObject find(String key, String value) throws ApiError {
        for (JSONObject user : server.users.values()) {
            if (value.equalsIgnoreCase(user.optString(key))) {
                return user;
            }
        }
        throw new ApiError(404, "User not registered");
    }

    /** Issues an OTP to the user with this mobile or email; the log line stands for the SMS or mail. */
    private Object validate(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        String key = body.has("mobile") ? "mobile" : "email";
        String value = body.optString(key).trim();
        if (value.isEmpty()) {
            throw new ApiError(400, "Please enter your " + key);
        }
        JSONObject user = find(key, value);
        String otp = String.format("%06d", random.nextInt(1000000));
        String token = UUID.randomUUID().toString();
        pending.put(token, new String[]{user.getString("id"), otp});
        server.outbox.put(value, otp);
        ConventionServer.log("OTP for " + value + ": " + otp);
        // The OTP goes by SMS or mail alone; user/verify checks it.
        return new JSONObject().put("token", token);
    }

    private Object verify(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        String[] sent = pending.get(body.optString("token"));
        if (sent == null || !sent[1].equals(body.optString("otp").trim())) {
            throw new ApiError(401, "Invalid OTP");
        }
        pending.remove(body.getString("token"));
        JSONObject user = server.user(sent[0]);
        // A new sign-in starts a new session, which an earlier end of session doesn't touch.
        server.loggedOut.remove(sent[0]);
        if (body.has("regId")) {
            user.put("regId", body.getString("regId"));
        }
        return new JSONObject().put("user", user);
    }

    private Object signup(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        String mobile = body.optString("mobile").trim();
        for (JSONObject user : server.users.values()) {
            if (mobile.equals(user.optString("mobile"))) {
                throw new ApiError(409, "Mobile number already registered");
            }
        }
        String id = String.valueOf(server.users.size() + 1);
        while (server.users.containsKey(id)) {
            id = String.valueOf(Integer.parseInt(id) + 1);
        }
        JSONObject user = new JSONObject()
                .put("id", id)
                .put("firstname", body.optString("firstname"))
                .put("lastname", body.optString("lastname"))
                .put("mobile", mobile)
                .put("email", "")
                .put("type", "visitor")
                .put("category", body.optString("category"));
        server.users.put(id, user);
        return new JSONObject().put("user", user);
    }
}
