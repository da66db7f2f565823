/*
 * Draws a decorative badge from a fixed 110 by 134 unit drawing that is stretched to fill the
 * view. The drawing is concentric rings, a gradient disc, and one dark stroked glyph chosen by the
 * page string. The view is hidden from accessibility services.
 */
package com.tellenix.godthings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

final class BallotArt extends View {
  private final String page;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  BallotArt(Context context, String page) {
    super(context);
    this.page = page;
    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
  }

  @Override protected void onDraw(Canvas canvas) {
    canvas.save();
    // Width and height scale independently, so the drawing stretches when the view's aspect
    // differs from 110:134.
    canvas.scale(getWidth() / 110f, getHeight() / 134f);
    paint.setColor(0xFFDD996A);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1.1f);
    for (int i = 0; i < 10; i++) canvas.drawCircle(79, 83, 27 + i * 5, paint);
    paint.setStyle(Paint.Style.FILL);
    paint.setShader(new LinearGradient(32, 29, 93, 110, 0xFFFFD7AC, 0xFFBC744D, Shader.TileMode.CLAMP));
    canvas.drawCircle(78, 81, 32, paint);
    // The shader must be cleared, or the glyph strokes below would be painted with the gradient
    // instead of the flat dark color.
    paint.setShader(null);
    paint.setColor(0xFF3F3934);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2.8f);
    paint.setStrokeCap(Paint.Cap.ROUND);
    if (page.equals("result")) {
      // Three bars at x 66, 77 and 88 rise from y 93 to 83, 77 and 71, giving heights 10, 16 and
      // 22.
      for (int i = 0; i < 3; i++) canvas.drawLine(66 + i * 11, 93, 66 + i * 11, 83 - i * 6, paint);
    } else if (page.equals("vote")) {
      canvas.save();
      canvas.rotate(-20, 78, 81);
      canvas.drawRoundRect(66, 65, 90, 94, 3, 3, paint);
      canvas.drawLine(71, 73, 83, 73, paint);
      canvas.drawLine(71, 80, 79, 80, paint);
      canvas.restore();
    } else if (page.equals("account")) {
      canvas.drawCircle(78, 74, 6, paint);
      canvas.drawArc(66, 83, 90, 99, 180, 180, false, paint);
    } else {
      // Any other page value gets a check mark.
      Path check = new Path();
      check.moveTo(68, 81);
      check.lineTo(75, 88);
      check.lineTo(89, 73);
      canvas.drawPath(check, paint);
    }
    canvas.restore();
  }
}
