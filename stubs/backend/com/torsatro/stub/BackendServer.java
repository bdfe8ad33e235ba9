package com.torsatro.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's HTTP backend (constant/URL.BASE_URL), which can't be had here. It answers the
 * actions that the app posts (form params, most of them one "jsonValue" JSON string; the "token"
 * header) with {"retCode":0,"retMsg":...,"retData":...}, keeping its state in memory ({@link Store})
 * and its catalogue in stubs/backend/data.json. Start: see README.
 */
public class BackendServer {
    public static final String DEFAULT_DATA = "stubs/backend/data.json";

    private final HttpServer server;
    private final Map<String, Action> actions = new HashMap<>();
    private final Path uploads;
    private Store store;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println("Stand-in backend on " + backend.baseUrl() + " (data " + DEFAULT_DATA + ")");
    }

    /** Starts on the loopback interface; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        uploads = Files.createTempDirectory("stub-uploads");
        store = Store.load(DEFAULT_DATA);
        Accounts.register(actions);
        Home.register(actions);
        News.register(actions);
        Records.register(actions);
        Questions.register(actions);
        Doctors.register(actions);
        actions.put("file/upload", call -> {
            Call.Upload file = call.files.get("file");
            if (file == null) {
                throw new Fail("没有上传文件");
            }
            String name = store.nextId() + "-" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(uploads.resolve(name), file.bytes);
            String url = call.baseUrl + "files/" + name;
            Accounts.uploaded(call, url);
            return url;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    /** Forgets everything stored since the start: back to the data file. */
    public void reset() throws IOException {
        store = Store.load(DEFAULT_DATA);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                Path file = uploads.resolve(path.substring(6).replace("/", ""));
                if (Files.isRegularFile(file)) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Action action = actions.get(path);
            if (action == null) {
                send(exchange, 404, "text/plain", ("no action " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = parse(exchange);
            JsonObject envelope = new JsonObject();
            Object result;
            synchronized (this) {
                try {
                    result = action.handle(call);
                } catch (Fail fail) {
                    envelope.addProperty("retCode", 1);
                    envelope.addProperty("retMsg", fail.getMessage());
                    send(exchange, 200, "application/json;charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (result instanceof Page) {
                send(exchange, 200, "text/html;charset=utf-8", ((Page) result).html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            envelope.addProperty("retCode", 0);
            envelope.addProperty("retMsg", "成功");
            if (result instanceof JsonElement) {
                envelope.add("retData", (JsonElement) result);
            } else if (result != null) {
                envelope.addProperty("retData", result.toString());
            }
            send(exchange, 200, "application/json;charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Call parse(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, Call.Upload> files = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            decodeForm(query, form);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, form, files);
        } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), form);
        }
        JsonObject json = new JsonObject();
        String jsonValue = form.get("jsonValue");
        if (jsonValue != null && !jsonValue.isEmpty()) {
            json = JsonParser.parseString(jsonValue).getAsJsonObject();
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        return new Call(store, form, files, json, token == null ? "" : token, baseUrl());
    }

    private static void decodeForm(String text, Map<String, String> form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** One backend action, named as the app appends it to the base URL. */
    public interface Action {
        /** Returns retData (a JsonElement, a String, or null), or a {@link Page}; throws {@link Fail}. */
        Object handle(Call call) throws IOException;
    }

    /** A refusal: answered as retCode 1 with this message. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** An HTML page served as it is, without the envelope. */
    public static class Page {
        final String html;

        public Page(String html) {
            this.html = html;
        }
    }
}
