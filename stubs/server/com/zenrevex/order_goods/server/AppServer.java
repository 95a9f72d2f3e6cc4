/*
 * Stand-in for the app's server (https://app.example/ and https://service.example/), which can't
 * be had here. It listens on 127.0.0.1:443 over HTTPS; the build's hosts file points both names
 * at this machine and its trust store holds the certificate (pom.xml, surefire's argLine). It
 * keeps what the app sends and answers from what it holds.
 */
package com.zenrevex.order_goods.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {
    private static AppServer instance;

    /** Orders by id, as the order JSON that getOrderPrint answers. */
    public final Map<String, String> orders = new ConcurrentHashMap<>();
    /** Files stored by uploadBase64. */
    public final List<File> files = new CopyOnWriteArrayList<>();
    /** Registrations accepted by addRegisterUploadLocation, as sent. */
    public final List<JsonObject> registrations = new CopyOnWriteArrayList<>();
    /** Positions received by uploadPosition, as sent. */
    public final List<JsonObject> positions = new CopyOnWriteArrayList<>();
    private volatile JsonObject latestVersion;
    private final File fileDir;

    private AppServer() throws IOException {
        fileDir = Files.createTempDirectory("app-server-files").toFile();
    }

    /** Starts the server once in this JVM, or returns the running one. */
    public static synchronized AppServer start() throws Exception {
        if (instance == null) {
            AppServer server = new AppServer();
            server.listen();
            instance = server;
        }
        return instance;
    }

    public void addOrder(String id, String orderJson) {
        orders.put(id, orderJson);
    }

    /** The version that the version query answers from now on. */
    public void publishVersion(int versionCode, String versionName, String apkUrl) {
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", versionCode);
        version.addProperty("versionName", versionName);
        version.addProperty("apkUrl", apkUrl);
        latestVersion = version;
    }

    /** Forgets everything held. */
    public void clear() {
        orders.clear();
        files.clear();
        registrations.clear();
        positions.clear();
        latestVersion = null;
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("server.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "AppServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/pms-web/common/uploadBase64", this::uploadBase64);
        server.createContext("/pms-web/api/print/getOrderPrint", this::getOrderPrint);
        server.createContext("/pms-web/api/amap/addRegisterUploadLocation", this::addRegister);
        server.createContext("/pms-web/api/app/getLatestVersion", this::latestVersion);
        server.createContext("/pms-web/api/position/uploadPosition", this::uploadPosition);
        server.start();
    }

    private void uploadBase64(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        File file = new File(fileDir, new File(body.get("fileName").getAsString()).getName());
        Files.write(file.toPath(), Base64.getDecoder().decode(body.get("base64").getAsString()));
        files.add(file);
        JsonObject answer = status("SUCCESS");
        answer.addProperty("result", "https://app.example/files/" + file.getName());
        answer.addProperty("fileType", body.get("fileType").getAsString());
        answer.addProperty("size", file.length());
        send(exchange, 200, answer.toString());
    }

    private void getOrderPrint(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
        String order = orders.get(id);
        send(exchange, order == null ? 404 : 200, order == null ? "" : order);
    }

    private void addRegister(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        if (isEmpty(body, "lat") || isEmpty(body, "lon")) {
            JsonObject answer = status("FAIL");
            answer.addProperty("result", "没有位置");
            send(exchange, 200, answer.toString());
            return;
        }
        registrations.add(body);
        String visitPlanId = isEmpty(body, "visitPlanId") ? "VP" + registrations.size() : body.get("visitPlanId").getAsString();
        JsonObject answer = status("SUCCESS");
        answer.addProperty("result", visitPlanId);
        send(exchange, 200, answer.toString());
    }

    private void latestVersion(HttpExchange exchange) throws IOException {
        JsonObject version = latestVersion;
        send(exchange, version == null ? 404 : 200, version == null ? "" : version.toString());
    }

    private void uploadPosition(HttpExchange exchange) throws IOException {
        positions.add(readJson(exchange));
        send(exchange, 200, status("SUCCESS").toString());
    }

    private static boolean isEmpty(JsonObject body, String name) {
        return !body.has(name) || body.get(name).isJsonNull() || body.get(name).getAsString().isEmpty();
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
