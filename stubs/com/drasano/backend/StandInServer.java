// Stand-in for the product's backend server (not the real one), for tests and the example.
package com.drasano.backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the product's backend server (not the real one): the proximity API ({@link ProximityApi})
 * and the faar API ({@link FaarApi}) on 127.0.0.1 at the port of {@code proximity.base.url} in
 * sdk.properties, with state in memory and snake_case JSON.
 * <p>
 * {@code StandInServer server = StandInServer.start(); ... server.stop();} Each start gives a fresh
 * server. Setup: addTransmitter, setConfiguration, setRules, setApplicationValid. The getters return
 * copies of what was posted: receivers (live uuids), sightings, users ({id, email, password, role}),
 * and per user id the time zone, private POIs, push registration id; place events.
 */
public final class StandInServer {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final String RUNNING = StandInServer.class.getName() + ".running";

    private final HttpServer http;
    private final ExecutorService executor;
    final String baseUrl;
    final ProximityApi proximity = new ProximityApi(this);
    final FaarApi faar = new FaarApi();

    private StandInServer() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/sdk.properties")) {
            settings.load(in);
        }
        baseUrl = settings.getProperty("proximity.base.url");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-backend");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        // Started from a daemon thread, so the server's dispatcher thread is a daemon as well.
        try {
            executor.submit(http::start).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
    }

    /** Starts a fresh server; one left running in this JVM (e.g. by another test sandbox) is stopped first. */
    public static StandInServer start() {
        Object old = System.getProperties().get(RUNNING);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        try {
            StandInServer server = new StandInServer();
            System.getProperties().put(RUNNING, server.http);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in backend did not start", e);
        }
    }

    public void stop() {
        System.getProperties().remove(RUNNING, http);
        http.stop(0);
        executor.shutdownNow();
    }

    /** Payloads added under one identifier are each other's lookup keys; dataMask is hex or null. */
    public synchronized void addTransmitter(String payload, String identifier, String name, String ownerId, String dataMask) {
        proximity.transmitters.put(payload, new String[] { identifier, name, ownerId, dataMask });
    }

    /** Default: version "1", 60 seconds. */
    public synchronized void setConfiguration(String version, long sightingsUploadIntervalSeconds) {
        proximity.configVersion = version;
        proximity.uploadInterval = sightingsUploadIntervalSeconds;
    }

    /** The rules text served at faar/rules under the version (Etag); none until set. */
    public synchronized void setRules(String version, String text) {
        faar.rulesVersion = version;
        faar.rulesText = text;
    }

    /** The validity of the user's application; valid when the user is created. */
    public synchronized void setApplicationValid(long userId, boolean valid) {
        faar.applicationValid.replace(userId, valid);
    }

    public synchronized List<String> getReceivers() {
        return new ArrayList<>(proximity.receivers.keySet());
    }

    public synchronized List<Object> getSightings() {
        return new ArrayList<>(proximity.sightings);
    }

    public synchronized List<Map<String, Object>> getUsers() {
        return new ArrayList<>(faar.users.values());
    }

    public synchronized Map<Long, String> getTimeZones() {
        return new HashMap<>(faar.timeZones);
    }

    public synchronized Map<Long, List<Object>> getPpois() {
        return new HashMap<>(faar.ppois);
    }

    public synchronized List<Object> getPlaceEvents() {
        return new ArrayList<>(faar.placeEvents);
    }

    public synchronized Map<Long, String> getPushRegistrations() {
        return new HashMap<>(faar.push);
    }

    /** One request: route is "METHOD path" without the leading "/". */
    static final class Call {
        final HttpExchange exchange;
        final String route;
        final byte[] body;
        final Map<String, String> query;
        Matcher match;

        Call(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(1);
            this.body = body;
            this.query = form(exchange.getRequestURI().getRawQuery());
        }

        boolean is(String pattern) {
            match = Pattern.compile(pattern).matcher(route);
            return match.matches();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body read generically (maps, lists, values), or null when it is no JSON. */
        Object json() {
            try {
                return JSON.readValue(body, Object.class);
            } catch (IOException e) {
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> object() {
            Object value = json();
            return value instanceof Map ? (Map<String, Object>) value : null;
        }

        void reply(int status, String contentType, String text) throws IOException {
            byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
            }
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }

        void json(int status, Object value) throws IOException {
            reply(status, "application/json", JSON.writeValueAsString(value));
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static boolean text(Object value) {
        return value instanceof String && !((String) value).trim().isEmpty();
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Unzipped only when the body really is gzip (magic 1f 8b); else read as it is.
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    && body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            Call call = new Call(exchange, body);
            synchronized (this) {
                if (!proximity.handle(call) && !faar.handle(call)) {
                    call.json(404, map("code", 404, "reason", "No such resource: " + call.route));
                }
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
