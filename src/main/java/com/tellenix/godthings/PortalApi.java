/*
 * Holds one sign-in token and sends JSON requests to a single origin, attaching the token as a
 * cookie. The token lives in memory and is also persisted in private preferences, encrypted with
 * AES-GCM under an Android Keystore key that is created on first use. The constructor restores the
 * token, and request clears it on a 401. All token reads and writes are synchronized on the
 * instance.
 */
package com.tellenix.godthings;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

final class PortalApi {
  static final String ORIGIN =
      System.getProperty("godthings.origin", "https://subclean-social.example");
  private final SharedPreferences preferences;
  private String session = "";

  PortalApi(Context context) {
    preferences = context.getSharedPreferences("native-account", Context.MODE_PRIVATE);
    try {
      // Stored as "iv:ciphertext", both Base64, encrypted with a keystore AES key.
      String stored = preferences.getString("session", "");
      if (!stored.isEmpty()) {
        // A value without a colon, a bad IV or a failed GCM tag check throws here, and the catch
        // then wipes the stored session.
        String[] parts = stored.split(":");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(
            Cipher.DECRYPT_MODE,
            key(),
            new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
        session = new String(
            cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)),
            StandardCharsets.UTF_8);
      }
    } catch (Exception error) {
      clear();
    }
  }

  private SecretKey key() throws Exception {
    KeyStore store = KeyStore.getInstance("AndroidKeyStore");
    store.load(null);
    // Reuses the existing key so earlier ciphertexts stay decryptable; a new key is generated only
    // when the alias is absent.
    if (store.containsAlias("godthings-native-session")) {
      return (SecretKey) store.getKey("godthings-native-session", null);
    }
    KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
    generator.init(new KeyGenParameterSpec.Builder(
            "godthings-native-session",
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        .build());
    return generator.generateKey();
  }

  synchronized void save(String token) throws Exception {
    // Accepts exactly 43 URL-safe Base64 characters, the length of 32 bytes encoded without
    // padding; anything else is rejected before encryption.
    if (!token.matches("[A-Za-z0-9_-]{43}")) throw new IOException("Invalid sign-in response.");
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // No IV is supplied, so the cipher picks one, which is read back afterward and stored in front
    // of the ciphertext.
    cipher.init(Cipher.ENCRYPT_MODE, key());
    String encrypted = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)
        + ":"
        + Base64.encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    preferences.edit().putString("session", encrypted).apply();
    session = token;
  }

  synchronized void clear() {
    session = "";
    preferences.edit().remove("session").apply();
  }

  synchronized boolean signedIn() {
    return !session.isEmpty();
  }

  JSONObject request(String path, JSONObject body) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(ORIGIN + path).openConnection();
    try {
      connection.setConnectTimeout(12000);
      connection.setReadTimeout(30000);
      // Redirects are not followed, so a 3xx answer ends in one of the failure paths below.
      connection.setInstanceFollowRedirects(false);
      connection.setRequestProperty("Accept", "application/json");
      synchronized (this) {
        if (!session.isEmpty()) {
          connection.setRequestProperty("Cookie", "__Host-subclean=" + session);
        }
      }
      if (body != null) {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Origin", ORIGIN);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream output = connection.getOutputStream()) {
          output.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
      }
      int status = connection.getResponseCode();
      // A status of 400 or above reads the error stream, which may be null; the text then stays
      // empty and fails JSON parsing.
      InputStream input = status < 400
          ? connection.getInputStream()
          : connection.getErrorStream();
      StringBuilder text = new StringBuilder();
      if (input != null) {
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(input, StandardCharsets.UTF_8))) {
          for (String line; (line = reader.readLine()) != null;) text.append(line);
        }
      }
      // A 401 drops the stored session, except from the session endpoint itself, whose 401 leaves
      // the current token in place.
      if (status == 401 && !path.equals("/api/android/session")) clear();
      JSONObject json;
      try {
        json = new JSONObject(text.toString());
      } catch (Exception error) {
        // Any body that is not a JSON object, including an empty one, becomes this generic message
        // whatever the status.
        throw new IOException("Server unavailable. Please try again.");
      }
      if (status < 200 || status >= 300) {
        throw new IOException(json.optString("error", "Unable to complete this request."));
      }
      return json;
    } finally {
      connection.disconnect();
    }
  }

  /**
   * Builds a JSON object from alternating keys and values, so fields("a", "1", "b", "2") gives
   * {"a":"1","b":"2"}. An odd count fails on values[i + 1] and is rethrown as
   * IllegalArgumentException.
   */
  static JSONObject fields(String... values) {
    JSONObject json = new JSONObject();
    try {
      for (int i = 0; i < values.length; i += 2) json.put(values[i], values[i + 1]);
      return json;
    } catch (Exception error) {
      throw new IllegalArgumentException(error);
    }
  }
}
