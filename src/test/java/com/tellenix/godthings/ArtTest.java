/*
 * Draws each artwork view into a bitmap under Robolectric's native graphics and checks its pixels:
 * BallotArt must look different for every page name, and GardenArtwork must leave a wide view's
 * top-left quarter empty but draw in its bottom-right one.
 */
package com.tellenix.godthings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private static Bitmap draw(View view, int width, int height) {
    // The view is laid out at the asked size first, as it draws within its bounds; the ARGB_8888
    // bitmap starts fully transparent.
    view.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test public void ballotArtDrawsAGlyphForEachPage() {
    List<Bitmap> drawn = new ArrayList<>();
    for (String page : new String[] {"vote", "result", "account", "session"}) {
      Bitmap bitmap = draw(new BallotArt(context, page), 110, 134);
      for (Bitmap other : drawn) assertFalse(page, bitmap.sameAs(other));
      drawn.add(bitmap);
    }
  }

  @Test public void gardenArtworkKeepsToTheBottomRightOfAWideView() {
    Bitmap drawn = draw(new GardenArtwork(context), 400, 150);
    // The top-left quarter of the 400 by 150 view is compared with this bitmap, which is still
    // transparent.
    Bitmap empty = Bitmap.createBitmap(200, 75, Bitmap.Config.ARGB_8888);
    assertTrue(Bitmap.createBitmap(drawn, 0, 0, 200, 75).sameAs(empty));
    assertFalse(Bitmap.createBitmap(drawn, 200, 75, 200, 75).sameAs(empty));
  }
}
