/*
 * Stand-in for the convention's REST server and its MQTT broker, which can't be had here. It does
 * the work of each endpoint the app calls on data loaded from the seed files in stubs/seed/ and kept
 * in memory, serves the files in stubs/files/ and runs an MQTT broker (Moquette) on this machine.
 * Every area of the app has its own class here that registers its endpoints.
 */
package conventionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ConventionServer {

    public static final String API = "/Restapi/v2_1_3/";

    /** One endpoint: gets the request, answers the "success" object or throws ApiError. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** An answer with HTTP status and {"error": {"message": ...}}, as the app reads errors. */
    public static class ApiError extends Exception {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A POST as it came: its content type and bytes; json() reads a JSON body. */
    public static class Request {
        public final String contentType;
        public final byte[] body;

        Request(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        public JSONObject json() throws JSONException {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    final File dir;
    final Map<String, Endpoint> routes = new LinkedHashMap<>();
    /** Every person by id: delegates, visitors, exhibitors, jury, speakers. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Ids of users whose session the server has ended: their requests answer "logout". */
    public final Set<String> loggedOut = new HashSet<>();
    /** The last one-time password sent to each mobile or email, as the SMS or mail carries it. */
    public final Map<String, String> outbox = new HashMap<>();
    private HttpServer http;
    /** One broker for the whole process, so that the app's MQTT address stays the same. */
    private static Server broker;
    private static int mqttPort;

    public ConventionServer(File dir) throws Exception {
        this.dir = dir;
        JSONArray people = seedArray("users");
        for (int i = 0; i < people.length(); i++) {
            users.put(people.getJSONObject(i).getString("id"), people.getJSONObject(i));
        }
        UserApi.register(this);
        ConnectApi.register(this);
        AgendaApi.register(this);
        MapApi.register(this);
        KnowledgeApi.register(this);
        RoomsApi.register(this);
        ProfileApi.register(this);
        NotificationApi.register(this);
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public JSONArray seedArray(String name) throws IOException, JSONException {
        return new JSONArray(read(name));
    }

    public JSONObject seedObject(String name) throws IOException, JSONException {
        return new JSONObject(read(name));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, "seed/" + name + ".json").toPath()), StandardCharsets.UTF_8);
    }

    /** A seed person by id, or an ApiError that the app shows. */
    public JSONObject user(String id) throws ApiError {
        JSONObject user = users.get(id);
        if (user == null) {
            throw new ApiError(404, "User not found");
        }
        return user;
    }

    /** The user making a request; "logout" once the server has ended that user's session. */
    public JSONObject signedIn(String id) throws ApiError {
        if (loggedOut.contains(id)) {
            throw new ApiError(401, "logout");
        }
        return user(id);
    }

    /**
     * Starts the MQTT broker once, on the port of the setting isa.mqttUrl where it is set (the app
     * reads it when it starts) or else on a free port of this machine; later calls find it running.
     */
    public static synchronized Server startBroker() throws IOException {
        if (broker == null) {
            String url = System.getProperty("isa.mqttUrl");
            mqttPort = url != null ? Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)) : freePort();
            Properties props = new Properties();
            props.setProperty("host", "127.0.0.1");
            props.setProperty("port", String.valueOf(mqttPort));
            props.setProperty("allow_anonymous", "true");
            props.setProperty("persistence_enabled", "false");
            props.setProperty("websocket_port", "disabled");
            Server started = new Server();
            started.startServer(new MemoryConfig(props));
            broker = started;
        }
        return broker;
    }

    /** Starts the HTTP server on this machine (port 0 picks a free one), and the broker if it isn't up. */
    public void start(int port) throws IOException {
        startBroker();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The base URL that getBaseUrl hands the app. */
    public String baseUrl() {
        return address() + API;
    }

    /** Where the app asks for the base URL (the setting isa.baseUrlEndpoint). */
    public String baseUrlEndpoint() {
        return baseUrl() + "Api/getBaseUrl";
    }

    public static String mqttUrl() {
        return "tcp://127.0.0.1:" + mqttPort;
    }

    public static int mqttPort() {
        return mqttPort;
    }

    /** Address of a file in stubs/files/, as the app downloads it. */
    public String fileUrl(String name) {
        return address() + "/files/" + name;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(dir, "files/" + new File(path.substring(7)).getName());
                if (!file.isFile()) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
            Endpoint endpoint = path.startsWith(API) ? routes.get(path.substring(API.length())) : null;
            if (endpoint == null) {
                throw new ApiError(404, "No such endpoint: " + path);
            }
            Request request = new Request(exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
            Object success;
            synchronized (this) {
                success = endpoint.handle(request);
            }
            log(path + " -> success");
            sendJson(exchange, 200, new JSONObject().put("success", success));
        } catch (ApiError e) {
            log(path + " -> " + e.status + " " + e.getMessage());
            sendError(exchange, e.status, e.getMessage());
        } catch (Exception e) {
            log(path + " -> 400 " + e);
            sendError(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        try {
            sendJson(exchange, status, new JSONObject().put("error", new JSONObject().put("message", message)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Seed addresses of served files are written "{server}/files/..."; this server's address replaces it. */
    private void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        String text = json.toString().replace("{server}", address().replace("/", "\\/"));
        send(exchange, status, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }
}
