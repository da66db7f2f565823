/*
 * Checks PortalApi against the shared test portal: that a saved token is sent back and survives a
 * new PortalApi, that a bad token or an undecryptable stored session is dropped, and how 401s,
 * non-JSON bodies and failing statuses turn into messages. serve adds fixed answers to the same
 * HttpServer for cases the portal never produces.
 */
package com.tellenix.godthings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PortalApiTest {
  private static final String SESSION = "/api/android/session";
  private final PortalServer portal = TestPortal.PORTAL;
  private final Context context = RuntimeEnvironment.getApplication();

  private PortalApi signedIn() throws Exception {
    PortalApi api = new PortalApi(context);
    api.save(api.request(SESSION,
        PortalApi.fields("email", "ada@example.com", "password", "lovelace")).getString("token"));
    return api;
  }

  private static String email(PortalApi api) throws Exception {
    return api.request(SESSION, null).getString("email");
  }

  // Serves one fixed answer beside the portal, for answers that the portal never gives.
  private String serve(String path, int status, String body) {
    // HttpServer refuses a second context for the same path, and the server lives for the whole
    // run, so each path may be served by one test only.
    portal.server.createContext(path, exchange -> {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    return path;
  }

  @Test public void savedSessionGoesOutAsTheCookieAndOutlastsTheLaunch() throws Exception {
    assertEquals("ada@example.com", email(signedIn()));
    // A fresh PortalApi still finds the session saved by the first.
    assertEquals("ada@example.com", email(new PortalApi(context)));
  }

  @Test public void malformedTokenIsRefusedAndChangesNothing() throws Exception {
    PortalApi api = signedIn();
    // After the refused token the old session still answers, both in this PortalApi and in a new
    // one.
    IOException error = assertThrows(IOException.class, () -> api.save("a-short-token"));
    assertEquals("Invalid sign-in response.", error.getMessage());
    assertEquals("ada@example.com", email(api));
    assertEquals("ada@example.com", email(new PortalApi(context)));
  }

  @Test public void storedSessionThatDoesNotDecryptIsDropped() {
    SharedPreferences preferences =
        context.getSharedPreferences("native-account", Context.MODE_PRIVATE);
    preferences.edit().putString("session", "AAAA:AAAA").commit();
    assertFalse(new PortalApi(context).signedIn());
    assertFalse(preferences.contains("session"));
  }

  @Test public void unauthorizedSignsOutExceptOnTheSessionEndpoint() throws Exception {
    PortalApi api = new PortalApi(context);
    // The server's tokens are 32 bytes in unpadded URL-safe Base64, which is 43 characters.
    api.save("A".repeat(43)); // well formed, but never given by the portal
    // A 401 from the session endpoint shows its message but keeps the session; the 401 from
    // another path below ends it.
    assertEquals("Please sign in again.",
        assertThrows(IOException.class, () -> email(api)).getMessage());
    assertTrue(api.signedIn());
    assertThrows(IOException.class, () -> api.request(serve("/api/expired", 401, "{}"), null));
    assertFalse(api.signedIn());
  }

  @Test public void answersThatAreNotJsonOrNotSuccessfulGiveAMessage() {
    PortalApi api = new PortalApi(context);
    // The first answer has a good status but a body that isn't JSON; the second is JSON under
    // status 500.
    assertEquals("Server unavailable. Please try again.", assertThrows(IOException.class,
        () -> api.request(serve("/api/text", 200, "ok"), null)).getMessage());
    assertEquals("Unable to complete this request.", assertThrows(IOException.class,
        () -> api.request(serve("/api/failed", 500, "{}"), null)).getMessage());
  }

  @Test public void fieldsWithAnOddCountThrow() {
    assertThrows(IllegalArgumentException.class, () -> PortalApi.fields("email"));
  }
}
