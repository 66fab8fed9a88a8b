/*
 * Stand-in for the push backend (see StubServers): checks the app's api key and the hmac of each
 * request, keeps per device token an hn id, the subscribed channels and the time slots, and serves
 * the channels and campaigns of stubs/data/push-backend.json.
 */
package com.dalsanex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class PushBackend {

    /** The signed headers, in the order the library signs them. */
    private static final List<String> SIGNED_HEADERS = List.of("X-App-Api-Key", "X-App-Consumer-Id", "X-App-Platform",
            "X-App-Platform-Language", "X-App-Platform-Version", "X-App-Version", "X-Device-Dpi", "X-Device-Id",
            "X-Device-Manufacturor", "X-Device-Model", "X-Device-Resolution");

    private final JsonObject data;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private int nextHnId = 1;
    private int nextSlotId = 1;

    private static final class Device {
        String hnId;
        Set<String> channels = new LinkedHashSet<>();
        Map<String, JsonObject> slots = new LinkedHashMap<>();
    }

    PushBackend(String json) {
        data = new Gson().fromJson(json, JsonObject.class);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = StubServers.parse(exchange.getRequestURI().getRawQuery());
        params.putAll(StubServers.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

        String secret = secretOf(exchange.getRequestHeaders().getFirst("X-App-Api-Key"));
        if (secret == null) {
            StubServers.answer(exchange, 401, "{\"error\":\"unknown api key\"}");
            return;
        }
        List<String> signedParams;
        switch (call) {
            case "manage_channels":
                signedParams = List.of("device_token", "sub_codes", "unsub_codes");
                break;
            case "subscribe_to_channels":
            case "unsubscribe_to_channels":
                signedParams = List.of("channels_codes", "device_token");
                break;
            case "get_channels":
            case "get_campaigns":
            case "get_hours":
            case "manage_hours":
                signedParams = List.of("device_token");
                break;
            default:
                StubServers.answer(exchange, 404, "{\"error\":\"unknown call\"}");
                return;
        }
        StringBuilder signed = new StringBuilder();
        for (String header : SIGNED_HEADERS) {
            String value = exchange.getRequestHeaders().getFirst(header);
            // the library signs a missing value as the text "null"
            append(signed, header, value == null || value.isEmpty() ? "null" : value);
        }
        for (String name : signedParams) {
            if (params.containsKey(name)) {
                append(signed, name, params.get(name));
            }
        }
        if (!hmac(signed.toString(), secret).equals(exchange.getRequestHeaders().getFirst("hmac"))) {
            StubServers.answer(exchange, 401, "{\"error\":\"bad hmac\"}");
            return;
        }
        String token = params.get("device_token");
        if (token == null || token.isEmpty()) {
            StubServers.answer(exchange, 400, "{\"error\":\"device_token is required\"}");
            return;
        }
        Device device = devices.get(token);
        if (device == null) {
            device = new Device();
            device.hnId = "hn-" + nextHnId++;
            devices.put(token, device);
        }

        JsonObject out = new JsonObject();
        out.addProperty("hn_id", device.hnId);
        switch (call) {
            case "get_channels":
                JsonArray segments = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("channels")) {
                    JsonObject segment = e.getAsJsonObject().deepCopy();
                    segment.addProperty("subscribed", device.channels.contains(segment.get("code").getAsString()));
                    segments.add(segment);
                }
                out.add("segments", segments);
                break;
            case "get_campaigns":
                out.add("campaigns", data.getAsJsonArray("campaigns"));
                break;
            case "subscribe_to_channels":
                device.channels.addAll(knownCodes(params.get("channels_codes")));
                break;
            case "unsubscribe_to_channels":
                device.channels.removeAll(knownCodes(params.get("channels_codes")));
                break;
            case "manage_channels":
                device.channels.addAll(knownCodes(params.get("sub_codes")));
                device.channels.removeAll(knownCodes(params.get("unsub_codes")));
                break;
            case "manage_hours":
                String unsub = params.get("unsub_hours");
                if (unsub != null) {
                    for (String id : unsub.split(";")) {
                        device.slots.remove(id);
                    }
                }
                String sub = params.get("sub_hours");
                if (sub != null) {
                    for (JsonElement e : new Gson().fromJson(sub, JsonArray.class)) {
                        JsonObject slot = e.getAsJsonObject();
                        String id = "ts-" + nextSlotId++;
                        slot.addProperty("id", id);
                        device.slots.put(id, slot);
                    }
                }
                out.add("timeslots", slots(device));
                break;
            default: // get_hours
                out.add("timeslots", slots(device));
        }
        StubServers.answer(exchange, 200, out.toString());
    }

    private String secretOf(String apiKey) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("api_key").getAsString().equals(apiKey)) {
                return e.getAsJsonObject().get("hmac").getAsString();
            }
        }
        return null;
    }

    private Set<String> knownCodes(String codes) {
        Set<String> known = new LinkedHashSet<>();
        if (codes != null) {
            for (String code : codes.split(";")) {
                for (JsonElement e : data.getAsJsonArray("channels")) {
                    if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                        known.add(code);
                    }
                }
            }
        }
        return known;
    }

    private static JsonArray slots(Device device) {
        JsonArray out = new JsonArray();
        device.slots.values().forEach(out::add);
        return out;
    }

    private static void append(StringBuilder signed, String name, String value) {
        if (signed.length() > 0) {
            signed.append('&');
        }
        signed.append(name).append('=').append(value);
    }

    static String hmac(String value, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(value.getBytes(StandardCharsets.US_ASCII))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
