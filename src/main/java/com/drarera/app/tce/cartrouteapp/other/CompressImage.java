package com.drarera.app.tce.cartrouteapp.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the scaled-down copy of a photo that the screens upload.
 */
public class CompressImage {

    /**
     * Longest side of the result in pixels.
     */
    private static final float MAX_SIDE = 816f;

    /**
     * Reads the image that MediaStore.Images.Media.insertImage saved under imageUri, scales it so
     * that its longer side is at most 816 pixels, and returns the path of a JPEG copy in the app's
     * files.
     */
    public String compressImage(String imageUri, Context context) {
        Uri uri = Uri.parse(imageUri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, to choose a power-of-two sample size before any
            // pixels are loaded.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            options.inSampleSize = 1;
            // Doubles the sample size while the halved image still reaches 816: 4000×3000 gives
            // 2000, 1000, then 500, so 4 and a 1000×750 decode.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(context, uri, options);
            // Then the exact scale: 816 / 1000 gives 816×612. Never above 1, so small images are
            // not enlarged.
            float scale = Math.min(1f, MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            // At least one pixel per side, so a very thin image still gives a valid bitmap.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            File folder = new File(context.getFilesDir(), "Pictures");
            folder.mkdirs();
            // The name comes from the current millisecond, so each call writes a new file.
            File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // null when the image cannot be read or the file cannot be written.
            return null;
        }
    }

    /**
     * Each pass opens a new stream, since the bounds pass has already consumed the first one.
     */
    private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
