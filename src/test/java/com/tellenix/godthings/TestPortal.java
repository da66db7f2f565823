/*
 * Starts the portal on a free port once per run, during class initialization, and registers the
 * in-memory key store.
 */
package com.tellenix.godthings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.Security;

// The run's one portal stand-in: PortalApi reads godthings.origin once, before its first use.
final class TestPortal {
  static final PortalServer PORTAL = start();

  private static PortalServer start() {
    try {
      PortalServer portal = new PortalServer(0, "ada@example.com:lovelace");
      System.setProperty("godthings.origin", portal.origin);
      Security.addProvider(new AndroidKeyStoreProvider());
      return portal;
    } catch (IOException error) {
      // A static initializer can't throw a checked exception, so failure comes out as
      // ExceptionInInitializerError.
      throw new UncheckedIOException(error);
    }
  }
}
