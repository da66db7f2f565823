/*
 * Draws five overlapping leaves from a 128 by 150 unit design, scaled uniformly to fit and pinned
 * to the view's bottom-right corner. Each leaf call fills a two-curve outline and adds veins
 * clipped to it, and later calls cover earlier leaves.
 */
package com.tellenix.godthings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

final class GardenArtwork extends View {
  private final Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);

  GardenArtwork(Context context) {
    super(context);
    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
  }

  @Override protected void onDraw(Canvas canvas) {
    float scale = Math.min(getWidth() / 128f, getHeight() / 150f);
    canvas.save();
    // Moves the scaled box so it ends at the bottom-right corner, leaving any spare space above or
    // to the left.
    canvas.translate(getWidth() - 128f * scale, getHeight() - 150f * scale);
    canvas.scale(scale, scale);
    canvas.rotate(-9f, 90, 105);
    leaf(canvas, 88, 153, 44, 128, 20, 81, 0xFF86AF77);
    leaf(canvas, 92, 142, 123, 120, 131, 78, 0xFFB7CD89);
    leaf(canvas, 86, 124, 54, 98, 43, 56, 0xFFA9C481);
    leaf(canvas, 84, 105, 105, 75, 96, 32, 0xFFCCD99F);
    leaf(canvas, 83, 98, 56, 65, 58, 21, 0xFF799E77);
    canvas.restore();
  }

  private void leaf(Canvas canvas, float sx, float sy, float cx, float cy,
      float ex, float ey, int color) {
    float dx = ex - sx;
    float dy = ey - sy;
    float length = (float) Math.hypot(dx, dy);
    float px = -dy / length;
    float py = dx / length;
    Path leaf = new Path();
    leaf.moveTo(sx, sy);
    // The control point sits 23 units to one side of the chord going out and 18 units to the other
    // side coming back, which makes the blade asymmetric.
    leaf.quadTo(cx + px * 23, cy + py * 23, ex, ey);
    leaf.quadTo(cx - px * 18, cy - py * 18, sx, sy);
    leaf.close();
    ink.setStyle(Paint.Style.FILL);
    ink.setColor(color);
    canvas.drawPath(leaf, ink);
    canvas.save();
    canvas.clipPath(leaf);
    ink.setStyle(Paint.Style.STROKE);
    ink.setStrokeWidth(.85f);
    ink.setColor(0xFF496D50);
    Path vein = new Path();
    vein.moveTo(sx, sy);
    vein.quadTo(cx, cy, ex, ey);
    canvas.drawPath(vein, ink);
    for (int i = 1; i < 11; i++) {
      // Side veins start at t = 1/12 through 10/12 on the midrib curve. Each reaches 16% of the
      // chord forward and 26 units sideways, and the clip trims it at the leaf edge.
      float t = i / 12f;
      float mx = (1 - t) * (1 - t) * sx + 2 * (1 - t) * t * cx + t * t * ex;
      float my = (1 - t) * (1 - t) * sy + 2 * (1 - t) * t * cy + t * t * ey;
      for (int side : new int[] {-1, 1}) {
        canvas.drawLine(
            mx,
            my,
            mx + dx * .16f + px * 26 * side,
            my + dy * .16f + py * 26 * side,
            ink);
      }
    }
    canvas.restore();
  }
}
