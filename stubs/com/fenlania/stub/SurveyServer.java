/*
 * STAND-IN for the survey SDK's outside survey server (not the real service). A small HTTP
 * server on 127.0.0.1 that the com.fenlania requests talk to once the system property
 * "fenlania.server.url" points at url(). It answers only from what it was given: the api
 * token and settings it was made with, the offers added to it, and the survey completions it
 * took; a completion turns the completed offer's "reward" into a reward for that user, held
 * until the SDK reports it received.
 */
package com.fenlania.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SurveyServer {
    private final String apiToken;
    private final JSONObject settings;
    private final Map<String, JSONObject> offers = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> pendingRewards = new HashMap<>();
    private final List<String> receivedRewards = new ArrayList<>();
    private HttpServer server;

    /** settings: what the configuration answer carries besides the offers. */
    public SurveyServer(String apiToken, JSONObject settings) {
        this.apiToken = apiToken;
        this.settings = settings;
    }

    /** Starts on a free loopback port and returns the address to give the SDK. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** An offer as the publisher set it up: "identifier", "abandon_url", "reward", ... */
    public synchronized void addOffer(JSONObject offer) {
        offers.put(offer.optString("identifier"), offer);
    }

    /** A user finished the survey of an offer; returns the reward granted, or null for an unknown offer. */
    public synchronized JSONObject completeSurvey(String userIdentifier, String offerIdentifier) throws JSONException {
        JSONObject offer = offers.get(offerIdentifier);
        if (offer == null) {
            return null;
        }
        JSONObject reward = new JSONObject(offer.optJSONObject("reward").toString())
                .put("transaction_identifier", UUID.randomUUID().toString());
        pendingRewards.computeIfAbsent(userIdentifier, k -> new ArrayList<>()).add(reward);
        return reward;
    }

    /** Transaction identifiers the SDK reported as received. */
    public synchronized List<String> receivedRewards() {
        return new ArrayList<>(receivedRewards);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] input = exchange.getRequestBody().readAllBytes();
            if (path.equals("/survey")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "text/html", "<form method=\"post\" action=\"complete\">"
                        + "<input type=\"hidden\" name=\"offer_identifier\" value=\"" + query.get("offer_identifier") + "\">"
                        + "<input type=\"hidden\" name=\"user_identifier\" value=\"" + query.getOrDefault("user_identifier", "") + "\">"
                        + "<button>Finish survey</button></form>");
                return;
            }
            if (path.equals("/complete")) {
                Map<String, String> fields = form(new String(input, StandardCharsets.UTF_8));
                JSONObject reward = completeSurvey(fields.getOrDefault("user_identifier", ""), fields.get("offer_identifier"));
                send(exchange, reward == null ? 404 : 200, "text/html", reward == null ? "Unknown offer" : "Thank you");
                return;
            }
            JSONObject body = new JSONObject(new String(input, StandardCharsets.UTF_8));
            if (!apiToken.equals(body.optString("api_token"))) {
                send(exchange, 401, "application/json", "");
                return;
            }
            String user = body.optString("user_identifier");
            synchronized (this) {
                switch (path) {
                    case "/configuration":
                        JSONObject configuration = new JSONObject(settings.toString());
                        configuration.put("offers", new JSONArray(offers.values()));
                        send(exchange, 200, "application/json", configuration.toString());
                        return;
                    case "/survey_offer":
                        List<JSONObject> pending = pendingRewards.getOrDefault(user, new ArrayList<>());
                        if (pending.isEmpty()) {
                            send(exchange, 204, "application/json", "");
                        } else {
                            send(exchange, 200, "application/json", new JSONObject().put("rewards", new JSONArray(pending)).toString());
                        }
                        return;
                    case "/rewards_received":
                        JSONArray identifiers = body.getJSONArray("transaction_identifiers");
                        List<JSONObject> held = pendingRewards.getOrDefault(user, new ArrayList<>());
                        for (int i = 0; i < identifiers.length(); i++) {
                            String identifier = identifiers.getString(i);
                            if (held.removeIf(r -> identifier.equals(r.optString("transaction_identifier")))) {
                                receivedRewards.add(identifier);
                            }
                        }
                        send(exchange, 200, "application/json", "");
                        return;
                    default:
                        send(exchange, 404, "application/json", "");
                }
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json", "");
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
