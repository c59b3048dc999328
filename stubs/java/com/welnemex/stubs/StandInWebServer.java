/*
 * Stand-in (not project code): a small replacement for the Chroma web service and the other web
 * addresses the framework calls, on 127.0.0.1. It serves the records in stubs/web/data as the
 * protobuf or JSON replies the framework expects, refuses every key verification (a licence check
 * it cannot pass), keeps the analytics events it is sent and echoes the caller's address.
 */
package com.welnemex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welnemex.framework.chroma.proto.InternalChromaDeviceMessage;
import com.welnemex.framework.chroma.proto.InternalColorLibraryIndex;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.proto.InternalCountryMessage;
import com.welnemex.framework.chroma.proto.InternalPhotonDeviceMessage;
import com.welnemex.framework.web.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInWebServer {

    public static final File DATA = new File(System.getProperty("stubs.dir", "stubs"), "web/data");

    private final HttpServer server;
    private final String previousSetting;
    private final List<JsonObject> analyticsEvents = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<String> keyVerifications = Collections.synchronizedList(new ArrayList<String>());

    private StandInWebServer(HttpServer server) {
        this.server = server;
        this.previousSetting = System.getProperty(HttpUtil.SERVER_PROPERTY);
    }

    /**
     * Starts the server on a free port of 127.0.0.1 and points the framework's web setting at it.
     */
    public static StandInWebServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StandInWebServer standIn = new StandInWebServer(http);
        http.createContext("/", standIn::handle);
        http.start();
        System.setProperty(HttpUtil.SERVER_PROPERTY, standIn.url());
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server and gives the web setting back its earlier value. */
    public void stop() {
        server.stop(0);
        if (previousSetting == null) {
            System.clearProperty(HttpUtil.SERVER_PROPERTY);
        } else {
            System.setProperty(HttpUtil.SERVER_PROPERTY, previousSetting);
        }
    }

    /**
     * @return the analytics events received so far
     */
    public List<JsonObject> analyticsEvents() {
        return new ArrayList<>(analyticsEvents);
    }

    /**
     * @return the keys that were asked to be verified, each as "api_key=K" or "library_key=L"
     */
    public List<String> keyVerifications() {
        return new ArrayList<>(keyVerifications);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/variable-app-analytics")) {
                analyticsEvents.add(new Gson().fromJson(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class));
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ext_api/v1/api_access_key")) {
                keyVerifications.add(exchange.getRequestURI().getRawQuery());
                // Every key verification gets 403 here, whatever key is sent, so any framework
                // path that needs an accepted key never succeeds under this server; the query is
                // still recorded first for keyVerifications().
                send(exchange, 403, "text/plain", "key refused".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ext_api/v1/color_libraries.protobuf")) {
                send(exchange, proto(InternalColorLibraryIndex.LibraryIndex.newBuilder(), data("color_libraries.json")));
            } else if (path.startsWith("/ext_api/v1/color_libraries/") && path.endsWith(".protobuf")) {
                String id = path.substring("/ext_api/v1/color_libraries/".length(), path.length() - ".protobuf".length());
                sendFound(exchange, find(data("color_libraries.json").getAsJsonArray("libraries"), "id", id),
                        InternalColorMatch.ColorLibrary.newBuilder());
            } else if (path.equals("/ext_api/v1/chroma_device")) {
                sendFound(exchange, match(data("chroma_device.json"), "serial", query.get("serial")),
                        InternalChromaDeviceMessage.ChromaDevice.newBuilder());
            } else if (path.equals("/ext_api/v1/photon_device")) {
                sendFound(exchange, match(data("photon_device.json"), "serial", query.get("serial")),
                        InternalPhotonDeviceMessage.PhotonDevice.newBuilder());
            } else if (path.equals("/ext_api/v1/countries.protobuf")) {
                send(exchange, proto(InternalCountryMessage.CountryIndex.newBuilder(), data("countries.json")));
            } else if (path.equals("/ext_api/v1/firmware_line.json")) {
                send(exchange, 200, "application/json", Files.readAllBytes(new File(DATA, "firmware_line.json").toPath()));
            } else if (path.equals("/") && "json".equals(query.get("format"))) {
                JsonObject ip = new JsonObject();
                ip.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                send(exchange, 200, "application/json", ip.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/")) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One of the data files the server serves. */
    public static JsonObject data(String name) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static JsonObject match(JsonObject record, String field, String value) {
        return record.get(field).getAsString().equals(value) ? record : null;
    }

    private static JsonObject find(JsonArray records, String field, String value) {
        for (JsonElement record : records) {
            if (record.getAsJsonObject().get(field).getAsString().equals(value)) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    private static void sendFound(HttpExchange exchange, JsonObject record, Message.Builder builder) throws IOException {
        if (record == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, proto(builder, record));
        }
    }

    /**
     * Fills a message from JSON whose names are the .proto field names.
     */
    public static Message proto(Message.Builder builder, JsonObject json) {
        Descriptors.Descriptor type = builder.getDescriptorForType();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            Descriptors.FieldDescriptor field = type.findFieldByName(entry.getKey());
            if (field == null) {
                throw new IllegalArgumentException("No field " + entry.getKey() + " in " + type.getFullName());
            }
            if (field.isRepeated()) {
                for (JsonElement item : entry.getValue().getAsJsonArray()) {
                    builder.addRepeatedField(field, value(builder, field, item));
                }
            } else {
                builder.setField(field, value(builder, field, entry.getValue()));
            }
        }
        return builder.build();
    }

    private static Object value(Message.Builder builder, Descriptors.FieldDescriptor field, JsonElement json) {
        switch (field.getJavaType()) {
            case MESSAGE:
                return proto(builder.newBuilderForField(field), json.getAsJsonObject());
            case INT:
                return json.getAsInt();
            case LONG:
                return json.getAsLong();
            case FLOAT:
                return json.getAsFloat();
            case DOUBLE:
                return json.getAsDouble();
            case BOOLEAN:
                return json.getAsBoolean();
            default:
                return json.getAsString();
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, Message message) throws IOException {
        send(exchange, 200, "application/x-protobuf", message.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}
