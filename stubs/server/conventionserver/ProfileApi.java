/*
 * Stand-in server (see ConventionServer): the profile and settings area. user/updateUser1 takes the
 * profile form as multipart/form-data (with an optional "image" file part, saved in stubs/files/
 * and served back) and updates the person's record; user/notificationSettings keeps each person's
 * three notification settings in the person's record. A person whose session the server has
 * ended gets "logout".
 */
package conventionserver;

import conventionserver.ConventionServer.ApiError;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

class ProfileApi {

    /** The profile fields a person may change; type and category stay as registered. */
    private static final String[] FIELDS = {"firstname", "lastname", "mobile", "email", "company",
            "designation", "website", "address", "city", "gender", "descr", "pin", "telephone"};
    private static final String[] SETTINGS = {"alert", "feedback", "reminder"};

    private final ConventionServer server;

    private ProfileApi(ConventionServer server) {
        this.server = server;
    }

    static void register(ConventionServer server) throws Exception {
        ProfileApi api = new ProfileApi(server);
        server.route("user/updateUser1", api::updateUser);
        server.route("user/notificationSettings", api::notificationSettings);
    }

    private Object updateUser(ConventionServer.Request request) throws Exception {
        Map<String, Part> form = parse(request);
        JSONObject user = server.signedIn(text(form, "currentuser"));
        for (String required : new String[]{"firstname", "lastname", "mobile"}) {
            if (text(form, required).trim().isEmpty()) {
                throw new ApiError(400, required + " is required");
            }
        }
        String mobile = text(form, "mobile").trim();
        for (JSONObject other : server.users.values()) {
            if (other != user && mobile.equals(other.optString("mobile"))) {
                throw new ApiError(409, "Mobile number already registered");
            }
        }
        for (String field : FIELDS) {
            if (form.containsKey(field) && !"null".equals(text(form, field))) {
                user.put(field, field.equals("mobile") ? mobile : text(form, field));
            }
        }
        Part image = form.get("image");
        if (image != null && image.filename != null && image.data.length > 0) {
            String name = saveImage(user.getString("id"), image);
            user.put("image", "{server}/files/" + name);
            user.put("imagethumbnail", "{server}/files/" + name);
        }
        return new JSONObject().put("user", user);
    }

    /** Saves an uploaded photo in stubs/files/ under a name made of the user id and its content. */
    private String saveImage(String userId, Part image) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(image.data);
        StringBuilder hash = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            hash.append(String.format("%02x", digest[i]));
        }
        String extension = image.filename.contains(".")
                ? image.filename.substring(image.filename.lastIndexOf('.')).toLowerCase() : "";
        String name = "profile-" + userId + "-" + hash + extension;
        File file = new File(server.dir, "files/" + name);
        if (!file.isFile()) {
            Files.write(file.toPath(), image.data);
        }
        return name;
    }

    private Object notificationSettings(ConventionServer.Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject user = server.signedIn(body.optString("currentuser"));
        for (String key : SETTINGS) {
            String value = body.optString(key);
            if (!value.equals("on") && !value.equals("off")) {
                throw new ApiError(400, key + " must be on or off");
            }
        }
        JSONObject stored = new JSONObject();
        for (String key : SETTINGS) {
            user.put(key, body.getString(key));
            stored.put(key, body.getString(key));
        }
        return stored;
    }

    // ---- multipart/form-data ----

    /** One part of a multipart body: its bytes, and the file name when it is a file. */
    static class Part {
        String filename;
        byte[] data;
    }

    private static String text(Map<String, Part> form, String name) {
        Part part = form.get(name);
        return part == null ? "" : new String(part.data, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, Part> parse(ConventionServer.Request request) throws ApiError {
        String type = request.contentType == null ? "" : request.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            throw new ApiError(400, "Expected multipart/form-data");
        }
        String boundary = type.substring(at + 9).replace("\"", "").trim();
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                throw new ApiError(400, "Malformed multipart body");
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                Part part = new Part();
                part.filename = attribute(headers, "filename");
                part.data = new byte[next - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, part.data, 0, part.data.length);
                parts.put(name, part);
            }
            start = next + 2;
        }
        return parts;
    }

    /** An attribute of the Content-Disposition header, e.g. name="x". */
    private static String attribute(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String item : line.split(";")) {
                    item = item.trim();
                    if (item.startsWith(key + "=")) {
                        return item.substring(key.length() + 1).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
