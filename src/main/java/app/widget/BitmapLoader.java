package app.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes a drawable at its design size and scales it by the given factor. */
public class BitmapLoader {

	public static Bitmap load(Resources resources, int id, double scale) {
		Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
				(int) (bitmap.getHeight() * scale), true);
	}
}
