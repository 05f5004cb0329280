/*
 * Reads only the image bounds first and decodes pixels only when a side exceeds MAX_SIZE. It then
 * writes the subsampled bitmap into the cache dir as a JPEG at quality 90.
 */
package com.jv.materialfalcon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares local images for upload.
 */
public class LocalMedias {

    private static final int MAX_SIZE = 2048;

    /**
     * An image wider or taller than MAX_SIZE is scaled down by powers of two into a JPEG in the
     * cache dir. Smaller images and files that are not images are returned as they are.
     */
    public static File prepareForUpload(Context context, File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        // A file that cannot be decoded reports -1 bounds, so this check returns it.
        if (options.outWidth <= MAX_SIZE && options.outHeight <= MAX_SIZE) {
            return file;
        }

        // inSampleSize works in powers of two; for example, 5000x3000 goes to 2 (2500 is still
        // over 2048), then to 4 (1250x750), so sampleSize ends at 4.
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }

        // The name is derived from the source file, so preparing the same file again overwrites
        // the earlier scaled copy.
        File scaled = new File(context.getCacheDir(), "upload_" + file.getName() + ".jpg");
        FileOutputStream out = new FileOutputStream(scaled);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return scaled;
    }
}
