// Stands in for the portal server, which can't be reached here: it serves /api/android/session on
// 127.0.0.1 for the accounts ("email:password") it is started with, and keeps sessions in memory.
package com.tellenix.godthings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class PortalServer {
  final HttpServer server;
  final String origin;
  private final Map<String, String> passwords = new ConcurrentHashMap<>();
  private final Map<String, String> sessions = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();

  PortalServer(int port, String... accounts) throws IOException {
    for (String account : accounts) {
      int colon = account.indexOf(':');
      passwords.put(account.substring(0, colon), account.substring(colon + 1));
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    origin = "http://127.0.0.1:" + server.getAddress().getPort();
    server.createContext("/api/android/session", this::session);
    server.start();
  }

  private void session(HttpExchange exchange) throws IOException {
    try (exchange) {
      if (exchange.getRequestMethod().equals("GET")) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String email = cookie == null || !cookie.startsWith("__Host-subclean=")
            ? null
            : sessions.get(cookie.substring(16));
        if (email == null) answer(exchange, 401, "error", "Please sign in again.");
        else answer(exchange, 200, "email", email);
      } else if (!origin.equals(exchange.getRequestHeaders().getFirst("Origin"))) {
        answer(exchange, 403, "error", "This request is not allowed.");
      } else {
        JSONObject body;
        try {
          body = new JSONObject(
              new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException error) {
          body = new JSONObject(); // an unreadable body has no email or password
        }
        String email = body.optString("email");
        String password = body.optString("password");
        if (email.isEmpty() || password.isEmpty() || !password.equals(passwords.get(email))) {
          answer(exchange, 401, "error", "Wrong email or password.");
        } else {
          byte[] bytes = new byte[32];
          random.nextBytes(bytes);
          String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
          sessions.put(token, email);
          answer(exchange, 200, "token", token);
        }
      }
    }
  }

  private static void answer(HttpExchange exchange, int status, String key, String value)
      throws IOException {
    byte[] body = ("{\"" + key + "\":" + JSONObject.quote(value) + "}")
        .getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
  }
}
