/*
 * Builds the screen in code and rebuilds it whenever the session changes: show() picks the sign-in
 * form or the signed-in page from the PortalApi's saved session and sets it over a GardenArtwork.
 * Requests run through inBackground on a new thread, whose answer comes back on the main thread as
 * message text, or, when null, as a fresh show().
 */
package com.tellenix.godthings;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

public final class MainActivity extends Activity {
  private PortalApi portal;
  EditText email;
  EditText password;
  Button button;
  TextView message;

  @Override protected void onCreate(Bundle state) {
    super.onCreate(state);
    portal = new PortalApi(this);
    show();
  }

  // Shows the page for the session's state: "account" to sign in, or the signed-in page.
  private void show() {
    boolean signedIn = portal.signedIn();
    // 110 dp in pixels sets the art's width, a fifth of it the padding, and 134/110 of it the
    // art's height; at density 2 that is 220, 44 and 268 px.
    int width = Math.round(110 * getResources().getDisplayMetrics().density);
    LinearLayout page = new LinearLayout(this);
    page.setOrientation(LinearLayout.VERTICAL);
    page.setPadding(width / 5, width / 5, width / 5, width / 5);
    page.addView(new BallotArt(this, signedIn ? "session" : "account"),
        new LinearLayout.LayoutParams(width, width * 134 / 110));
    button = new Button(this);
    message = new TextView(this);
    if (signedIn) {
      button.setText("Sign out");
      button.setOnClickListener(view -> {
        portal.clear();
        show();
      });
      inBackground(() -> "Signed in as "
          + portal.request("/api/android/session", null).getString("email"));
    } else {
      email = new EditText(this);
      email.setHint("Email");
      email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      password = new EditText(this);
      password.setHint("Password");
      password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      page.addView(email);
      page.addView(password);
      button.setText("Sign in");
      button.setOnClickListener(view -> {
        // The fields are read here, on the main thread, so the background job only sees plain
        // strings.
        String address = email.getText().toString();
        String secret = password.getText().toString();
        inBackground(() -> {
          portal.save(portal.request("/api/android/session",
              PortalApi.fields("email", address, "password", secret)).getString("token"));
          // Null makes inBackground rebuild the page, now signed in; a failed request or save
          // leaves the form and shows the error instead.
          return null;
        });
      });
    }
    page.addView(button);
    page.addView(message);
    FrameLayout screen = new FrameLayout(this);
    screen.addView(new GardenArtwork(this));
    screen.addView(page);
    setContentView(screen);
  }

  // Runs a request off the main thread, then shows its text, or the error's message, in the message
  // line; a job without text shows the page anew.
  private void inBackground(Callable<String> job) {
    TextView line = message;
    new Thread(() -> {
      String text;
      try {
        text = job.call();
      } catch (Exception error) {
        // An exception with no message also leaves null, and so rebuilds the page rather than
        // showing text.
        text = error.getMessage();
      }
      String shown = text;
      runOnUiThread(() -> {
        if (shown == null) show();
        else line.setText(shown);
      });
    }).start();
  }
}
