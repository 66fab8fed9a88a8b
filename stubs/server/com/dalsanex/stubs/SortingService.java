/*
 * Stand-in for the sorting web service (see StubServers): every answer is computed from
 * stubs/data/sorting.json and the query.
 */
package com.dalsanex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SortingService {

    private final JsonObject data;

    SortingService(String json) {
        data = new Gson().fromJson(json, JsonObject.class);
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServers.parse(exchange.getRequestURI().getRawQuery());
        if (!"com_planproprete".equals(q.get("option")) || !"json".equals(q.get("format"))) {
            StubServers.answer(exchange, 404, "{\"error\":\"unknown option or format\"}");
            return;
        }
        String task = String.valueOf(q.get("task"));
        switch (task) {
            case "locations.getFamilyWastes":
                StubServers.answer(exchange, 200, data.get("wastes").toString());
                break;
            case "locations.getWasteAllActions":
                StubServers.answer(exchange, 200, actions().toString());
                break;
            case "locations.getLocations":
                if (q.get("lat") == null || q.get("lng") == null) {
                    StubServers.answer(exchange, 400, "{\"error\":\"lat and lng are required\"}");
                    return;
                }
                try {
                    StubServers.answer(exchange, 200, locations(Double.parseDouble(q.get("lat")),
                            Double.parseDouble(q.get("lng")), q.get("list_actionsId")).toString());
                } catch (NumberFormatException e) {
                    StubServers.answer(exchange, 400, "{\"error\":\"bad lat or lng\"}");
                }
                break;
            case "wslist.getLastNews3Months":
                StubServers.answer(exchange, 200, news().toString());
                break;
            default:
                StubServers.answer(exchange, 404, "{\"error\":\"unknown task\"}");
        }
    }

    /** One row per waste and action, with its type's name and group. */
    private JsonArray actions() {
        JsonArray out = new JsonArray();
        for (JsonElement row : data.getAsJsonArray("waste_actions")) {
            JsonArray r = row.getAsJsonArray();
            for (JsonElement type : data.getAsJsonArray("action_types")) {
                JsonObject t = type.getAsJsonObject();
                if (t.get("action_id").getAsInt() == r.get(1).getAsInt()) {
                    JsonObject a = new JsonObject();
                    a.addProperty("libelle", t.get("libelle").getAsString());
                    a.addProperty("action_id", t.get("action_id").getAsInt());
                    a.addProperty("infobulle", t.get("libelle").getAsString());
                    a.addProperty("fk_id_texte_loi", 0);
                    a.addProperty("priority", r.get(2).getAsInt());
                    a.addProperty("group_id", t.get("group_id").getAsInt());
                    a.addProperty("waste_id", r.get(0).getAsInt());
                    out.add(a);
                }
            }
        }
        return out;
    }

    /** The points within the radius, nearest first, of the given '_'-separated action ids if any. */
    private JsonArray locations(double lat, double lng, String actionIds) {
        Set<Integer> wanted = null;
        if (actionIds != null) {
            wanted = new HashSet<>();
            for (String id : actionIds.split("_")) {
                if (id.matches("\\d+")) {
                    wanted.add(Integer.parseInt(id));
                }
            }
        }
        double radius = data.get("radius_meters").getAsDouble();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("pavs")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            int action = p.get("fk_action").getAsInt();
            int type = p.get("pav_type").getAsInt();
            if (wanted != null && !wanted.contains(action) && !wanted.contains(type)) {
                continue;
            }
            double d = distance(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (d <= radius) {
                p.addProperty("distance", Math.round(d));
                p.addProperty("infobulle", p.get("name").getAsString() + "\n" + p.get("address").getAsString() + ", "
                        + p.get("cp").getAsInt() + " " + p.get("city").getAsString()
                        + " Heures d'ouverture : " + p.get("opening_hours").getAsString());
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> p.get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return out;
    }

    /** Great-circle distance in meters. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The news published in the last three months, newest first, dated from today. */
    private JsonObject news() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.MONTH, -3);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            Calendar published = Calendar.getInstance();
            published.add(Calendar.DAY_OF_YEAR, -n.remove("days_ago").getAsInt());
            if (published.after(limit)) {
                n.addProperty("created", format.format(published.getTime()));
                n.addProperty("publish_up", format.format(published.getTime()));
                n.addProperty("publish_down", "0000-00-00 00:00:00");
                found.add(n);
            }
        }
        found.sort(Comparator.comparing((JsonObject n) -> n.get("publish_up").getAsString()).reversed());
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        JsonObject out = new JsonObject();
        out.add("news", list);
        return out;
    }
}
