/*
 * Returns a new ARGB bitmap of the same size: it draws a rounded mask, then the source bitmap
 * through that mask.
 */
package lt.lannerex.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rounds a bitmap's corners, e.g. for avatars (a radius as large as the image makes a circle).
 */
public class Round {

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// ARGB_8888 gives the output an alpha channel, so the cut corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// the radius can't exceed half the shorter side
		float radius = Math.min(pixels, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
		// The opaque rounded mask is drawn first. For example, a 100x60 bitmap asked for 50 pixels
		// gets radius 30.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the mask is already drawn, so the image takes the
		// mask's shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source rectangle and the target rectangle match, so the image is copied without
		// scaling.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
