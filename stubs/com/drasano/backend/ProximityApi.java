// Stand-in for the product's backend server (not the real one): the proximity API and OAuth sign-in.
package com.drasano.backend;

import static com.drasano.backend.StandInServer.map;
import static com.drasano.backend.StandInServer.newId;
import static com.drasano.backend.StandInServer.text;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * B = base URL, A = B + "api/mbr/v1/"; errors {code, reason}: 400 bad body or code, 403 bad token,
 * 404 unknown receiver, version or transmitter. POST A receivers -> {uuid, callback_url};
 * GET and POST B oauth/authorize (client_id, redirect_uri, username, password): the sign-in form, then
 * 302 to redirect_uri?code=C; POST B oauth/token -> {access_token, refresh_token};
 * POST A receivers/{uuid}/users?access_token=T -> {identifier}; POST A receivers/{uuid}/cleanup?access_token=T
 * -> {uuid} (a new receiver); GET A receivers/{uuid}/configuration[/{version}]; POST A receivers/{uuid}/sightings;
 * GET A transmitters/resolve/{payload}/receiver/{uuid} (gen4: resolve/gen4/{payload chars 2-33}/receiver/{uuid})
 * and A transmitters/resolve/{payload}[/lookahead/24]?access_token=T.
 */
final class ProximityApi {

    private static final String A = "api/mbr/v1/";
    private static final String ID = "([^/]+)";

    private final StandInServer server;
    final Map<String, String> receivers = new LinkedHashMap<>(); // uuid -> app id
    private final Map<String, String> apps = new HashMap<>(); // app id -> app secret
    private final Map<String, String[]> codes = new HashMap<>(); // code -> {client id, redirect uri, username}
    private final Map<String, String> tokens = new HashMap<>(); // access token -> username
    private final Map<String, String> identifiers = new HashMap<>(); // username -> user identifier
    final Map<String, String[]> transmitters = new LinkedHashMap<>(); // payload -> {identifier, name, owner, mask}
    final List<Object> sightings = new ArrayList<>();
    String configVersion = "1";
    long uploadInterval = 60;

    ProximityApi(StandInServer server) {
        this.server = server;
    }

    boolean handle(StandInServer.Call call) throws IOException {
        Map<String, Object> body = call.object();
        if (call.is("POST " + A + "receivers")) {
            if (body == null || !text(body.get("app_id")) || !text(body.get("app_secret"))) {
                return error(call, 400, "app_id and app_secret are required");
            }
            String uuid = newReceiver((String) body.get("app_id"));
            apps.put((String) body.get("app_id"), (String) body.get("app_secret"));
            call.json(200, map("uuid", uuid, "callback_url", server.baseUrl + "callback/" + uuid));
        } else if (call.is("(GET|POST) oauth/authorize")) {
            Map<String, String> form = call.route.startsWith("GET") ? call.query : StandInServer.form(new String(call.body, StandardCharsets.UTF_8));
            String clientId = form.get("client_id");
            String redirect = form.get("redirect_uri");
            if (!apps.containsKey(clientId) || !text(redirect)) {
                return error(call, 400, "Unknown client_id or no redirect_uri");
            }
            if (!text(form.get("username")) || !text(form.get("password"))) {
                // The sign-in page; any username with a password signs in.
                call.reply(200, "text/html", "<html><body><form method='post' action='/oauth/authorize'>"
                        + "<input type='hidden' name='client_id' value='" + clientId + "'>"
                        + "<input type='hidden' name='redirect_uri' value='" + redirect + "'><input name='username'>"
                        + "<input type='password' name='password'><input type='submit'></form></body></html>");
                return true;
            }
            String code = newId();
            codes.put(code, new String[] { clientId, redirect, form.get("username") });
            call.exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            call.reply(302, null, null);
        } else if (call.is("POST oauth/token")) {
            String[] grant = body == null ? null : codes.remove(body.get("code"));
            if (grant == null || !"authorization_code".equals(body.get("grant_type")) || !grant[0].equals(body.get("client_id"))
                    || !grant[1].equals(body.get("redirect_uri")) || !apps.get(grant[0]).equals(body.get("client_secret"))) {
                return error(call, 400, "invalid_grant");
            }
            String access = newId();
            tokens.put(access, grant[2]);
            call.json(200, map("access_token", access, "refresh_token", newId()));
        } else if (call.is("GET callback/.*")) {
            call.reply(200, "text/plain", "Signed in.");
        } else if (call.is("\\w+ " + A + "receivers/" + ID + "(/.*)?")) {
            return receiver(call, call.match.group(1), body);
        } else {
            return call.route.contains(" " + A + "transmitters/") && resolve(call);
        }
        return true;
    }

    private boolean receiver(StandInServer.Call call, String uuid, Map<String, Object> body) throws IOException {
        if (!receivers.containsKey(uuid)) {
            return error(call, 404, "Unknown receiver " + uuid);
        }
        String r = A + "receivers/" + ID;
        String user = tokens.get(call.query.get("access_token"));
        if (call.is("POST " + r + "/(users|cleanup)") && user == null) {
            return error(call, 403, "Invalid access token");
        }
        if (call.is("POST " + r + "/users")) {
            call.json(200, map("identifier", identifiers.computeIfAbsent(user, u -> newId())));
        } else if (call.is("POST " + r + "/cleanup")) {
            call.json(200, map("uuid", newReceiver(receivers.remove(uuid))));
        } else if (call.is("GET " + r + "/configuration")) {
            call.json(200, map("mbr_version", configVersion));
        } else if (call.is("GET " + r + "/configuration/" + ID)) {
            if (!configVersion.equals(call.match.group(2))) {
                return error(call, 404, "Unknown configuration version");
            }
            call.json(200, map("sightings_upload_interval", uploadInterval, "version", configVersion));
        } else if (call.is("POST " + r + "/sightings")) {
            if (body == null || !(body.get("sightings") instanceof List)) {
                return error(call, 400, "sightings are required");
            }
            sightings.addAll((List<?>) body.get("sightings"));
            call.json(200, map());
        } else {
            return false;
        }
        return true;
    }

    private boolean resolve(StandInServer.Call call) throws IOException {
        String t = "GET " + A + "transmitters/resolve/";
        boolean gen4 = call.is(t + "gen4/" + ID + "/receiver/" + ID);
        if (gen4 || call.is(t + ID + "/receiver/" + ID)) {
            if (!receivers.containsKey(call.match.group(2))) {
                return error(call, 404, "Unknown receiver " + call.match.group(2));
            }
        } else if (!call.is(t + ID + "/lookahead/\\d+") && !call.is(t + ID)) {
            return false;
        } else if (!tokens.containsKey(call.query.get("access_token"))) {
            return error(call, 403, "Invalid access token");
        }
        String payload = call.match.group(1);
        for (Map.Entry<String, String[]> held : transmitters.entrySet()) {
            String key = held.getKey();
            // A gen4 path carries payload characters 2 to 33 only.
            if (key.equals(payload) || gen4 && key.length() >= 34 && key.substring(2, 34).equalsIgnoreCase(payload)) {
                String[] tx = held.getValue();
                List<String> lookupKeys = new ArrayList<>();
                transmitters.forEach((other, value) -> {
                    if (value[0].equals(tx[0]) && !other.equals(key)) {
                        lookupKeys.add(other);
                    }
                });
                call.json(200, map("identifier", tx[0], "name", tx[1], "owner_id", tx[2],
                        "data_masks", tx[3] == null ? List.of() : List.of(tx[3]), "lookup_keys", lookupKeys));
                return true;
            }
        }
        return error(call, 404, "Unknown transmitter " + payload);
    }

    private String newReceiver(String appId) {
        String uuid = newId();
        receivers.put(uuid, appId);
        return uuid;
    }

    private static boolean error(StandInServer.Call call, int status, String reason) throws IOException {
        call.json(status, map("code", status, "reason", reason));
        return true;
    }
}
