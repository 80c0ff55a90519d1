// Stand-in for the product's backend server (not the real one): the faar API.
package com.drasano.backend;

import static com.drasano.backend.StandInServer.map;
import static com.drasano.backend.StandInServer.text;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * F = B + "faar/". All but POST F user need Basic auth as a user, else 401 with a Basic challenge;
 * user/{id} must be that user, else 403. Errors {status_code, error_message}; a bad body is 400 with
 * status_code 10000; success 200. POST F user {email, password, role} -> {id, email, role} (409 on a
 * taken email); DELETE F user; PUT F user/{id}/timezone (header X-Client-Timezone); PUT F user/{id}/ppoi;
 * GET F rules?platform=android (304 when request header ETag is the version, else rules and header
 * Etag); GET F user/{id}/applications -> [{valid}]; POST F user/{id}/place-events; PUT F user/{id}/push.
 */
final class FaarApi {

    final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<Long, String> timeZones = new HashMap<>();
    final Map<Long, List<Object>> ppois = new HashMap<>();
    final List<Object> placeEvents = new ArrayList<>();
    final Map<Long, String> push = new HashMap<>();
    final Map<Long, Boolean> applicationValid = new HashMap<>(); // user -> the validity of the user's one application
    String rulesVersion;
    String rulesText;
    private long lastId;

    boolean handle(StandInServer.Call call) throws IOException {
        if (!call.route.contains(" faar/")) {
            return false;
        }
        Map<String, Object> body = call.object();
        if (call.is("POST faar/user")) {
            if (body == null || !text(body.get("email")) || !text(body.get("password"))) {
                return error(call, 400, "email and password are required");
            }
            for (Map<String, Object> user : users.values()) {
                if (user.get("email").equals(body.get("email"))) {
                    return error(call, 409, "email is taken");
                }
            }
            long id = ++lastId;
            users.put(id, map("id", id, "email", body.get("email"), "password", body.get("password"), "role", body.get("role")));
            applicationValid.put(id, true);
            call.json(200, map("id", id, "email", body.get("email"), "role", body.get("role")));
            return true;
        }
        Map<String, Object> user = basicUser(call.header("Authorization"));
        if (user == null) {
            call.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"faar\"");
            return error(call, 401, "Sign in required");
        }
        long id = (Long) user.get("id");
        if (call.is("\\w+ faar/user/(\\d+)/.*") && Long.parseLong(call.match.group(1)) != id) {
            return error(call, 403, "Not this user");
        }
        if (call.is("DELETE faar/user")) {
            users.remove(id);
            applicationValid.remove(id);
        } else if (call.is("PUT faar/user/\\d+/timezone")) {
            String zone = call.header("X-Client-Timezone");
            if (!text(zone)) {
                return error(call, 400, "X-Client-Timezone is required");
            }
            timeZones.put(id, zone);
        } else if (call.is("PUT faar/user/\\d+/ppoi")) {
            Object list = call.json();
            if (!(list instanceof List)) {
                return error(call, 400, "a list of private POIs is required");
            }
            ppois.put(id, new ArrayList<>((List<?>) list));
        } else if (call.is("GET faar/rules")) {
            if (rulesText == null) {
                return error(call, 404, "no rules");
            }
            if (rulesVersion.equals(call.header("ETag"))) {
                call.reply(304, null, null);
                return true;
            }
            call.exchange.getResponseHeaders().set("Etag", rulesVersion);
            call.reply(200, "text/plain", rulesText);
        } else if (call.is("GET faar/user/\\d+/applications")) {
            call.json(200, List.of(map("valid", applicationValid.get(id))));
        } else if (call.is("POST faar/user/\\d+/place-events")) {
            if (body == null || !(body.get("organization_place_events") instanceof List)) {
                return error(call, 400, "organization_place_events are required");
            }
            placeEvents.addAll((List<?>) body.get("organization_place_events"));
        } else if (call.is("PUT faar/user/\\d+/push")) {
            if (body == null || !text(body.get("registration_id"))) {
                return error(call, 400, "registration_id is required");
            }
            push.put(id, (String) body.get("registration_id"));
        } else {
            return false;
        }
        if (!call.route.startsWith("GET ")) {
            call.reply(200, null, null);
        }
        return true;
    }

    /** The user whose email and password a Basic Authorization header carries, or null. */
    private Map<String, Object> basicUser(String auth) {
        String[] pair = auth == null || !auth.startsWith("Basic ") ? new String[0]
                : new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        for (Map<String, Object> user : users.values()) {
            if (pair.length == 2 && pair[0].equals(user.get("email")) && pair[1].equals(user.get("password"))) {
                return user;
            }
        }
        return null;
    }

    private static boolean error(StandInServer.Call call, int status, String message) throws IOException {
        call.json(status, map("status_code", status == 400 ? 10000 : status, "error_message", message));
        return true;
    }
}
