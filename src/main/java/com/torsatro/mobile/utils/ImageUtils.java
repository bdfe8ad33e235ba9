package com.torsatro.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaled decoding and JPEG saving before upload.
 */
public class ImageUtils {

    /**
     * Decodes the file scaled down by powers of two until its longer side fits maxSide; null when
     * the file is not a readable image.
     */
    public static Bitmap decodeBitmap(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (maxSide > 0 && side / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as a JPEG to outPath; a null bitmap writes nothing.
     */
    public static void saveJPGE_After(Bitmap bitmap, String outPath) {
        if (bitmap == null || outPath == null) {
            return;
        }
        File file = new File(outPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
