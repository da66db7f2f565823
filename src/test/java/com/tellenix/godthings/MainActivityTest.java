/*
 * Drives MainActivity through Robolectric against the shared test portal, using the account it
 * starts with: signIn fills the form and clicks, and awaitMessage waits for the background request
 * to land. Each launch checks the button's label, which tells which page show() built.
 */
package com.tellenix.godthings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Reading TestPortal.PORTAL starts the portal and sets godthings.origin before any activity
   * makes its PortalApi.
   */
  private final PortalServer portal = TestPortal.PORTAL;

  private static MainActivity launch(String button) {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    assertEquals(button, activity.button.getText().toString());
    return activity;
  }

  private static MainActivity signIn(String password) {
    MainActivity activity = launch("Sign in");
    activity.email.setText("ada@example.com");
    activity.password.setText(password);
    activity.button.performClick();
    return activity;
  }

  // Lets the requests that run off the main thread answer, up to five seconds.
  private static void awaitMessage(MainActivity activity, String text) throws Exception {
    // 500 rounds of 10 ms make the five seconds; each idles the main looper so the runOnUiThread
    // post can run.
    for (int i = 0; i < 500 && !activity.message.getText().toString().equals(text); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(text, activity.message.getText().toString());
  }

  @Test public void wrongPasswordShowsThePortalsErrorAndStaysSignedOut() throws Exception {
    MainActivity activity = signIn("wrong");
    awaitMessage(activity, "Wrong email or password.");
    assertEquals("Sign in", activity.button.getText().toString());
  }

  @Test public void signingInShowsTheAccountAndLastsIntoTheNextLaunch() throws Exception {
    awaitMessage(signIn("lovelace"), "Signed in as ada@example.com");
    awaitMessage(launch("Sign out"), "Signed in as ada@example.com");
  }

  @Test public void signingOutReturnsToTheAccountPageForGood() throws Exception {
    MainActivity activity = signIn("lovelace");
    awaitMessage(activity, "Signed in as ada@example.com");
    activity.button.performClick();
    // Signing out clears and rebuilds on the main thread, so the label changes at once, with no
    // wait.
    assertEquals("Sign in", activity.button.getText().toString());
    launch("Sign in");
  }
}
