/*
 * Reads the image's size first, then decodes it with a power-of-two sample size and scales the
 * result so its longest edge fits MAX_SIZE. Finally it overwrites the same path with a JPEG at
 * QUALITY. Both decodes share one Options object, so the bounds flag is switched off before the
 * real decode.
 */
package com.mivitra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/** Shrinks a picture file in place: longest edge at most MAX_SIZE pixels, re-encoded as JPEG. */
public class CompressFile {
    public static final int MAX_SIZE = 1280;
    public static final int QUALITY = 80;
    public Context context;

    public CompressFile(Context context) {
        this.context = context;
    }

    /** Overwrites the file at path with the smaller JPEG; throws if it cannot be decoded or written. */
    public void compressImageFile(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a file that is not an image, outWidth and outHeight are -1. No sampling happens and
        // the next decode returns null, which leads to the IOException.
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        // Example: a 5000-pixel edge gives 5000/2=2500 ≥ 1280, so the size becomes 2; then
        // 5000/4=1250 < 1280 stops the loop. The decode yields about 2500 pixels, which the scale
        // step cuts to 1280.
        options.inSampleSize = 1;
        // Decode at a power-of-two reduction first so big photos are not loaded whole.
        while (longest / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Images already within MAX_SIZE keep scale 1 and are only re-encoded. Example: 2500 gives
        // 1280/2500=0.512.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(width, height));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
            // The original is recycled as soon as the scaled copy exists, freeing its pixels
            // before encoding.
            bitmap.recycle();
            bitmap = scaled;
        }
        // Opening the stream truncates the original file, so this happens only after decoding has
        // succeeded.
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
