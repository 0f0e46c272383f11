package internal.modules.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dorderio.core.util.Logger;

/** The photo helpers of the moment screens. */
public final class Utils {
    private Utils() {
    }

    /**
     * The picture in the file [path], read at a power-of-two fraction of its size whose longer side
     * is at least [maxSize]; null when it can't be read. [id] names the photo in the log.
     */
    public static Bitmap decodeScaled(String path, String id, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) Logger.warning("Could not read photo " + id + " at " + path);
        return bitmap;
    }

    /** [bitmap] turned by [degrees]. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
