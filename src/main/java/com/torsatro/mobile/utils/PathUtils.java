/*
 * Resolves a Uri to a file-system path string. File Uris and Uris without a scheme are read
 * directly, and content Uris by querying the data column. Any other scheme gives null.
 */
package com.torsatro.mobile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path behind a Uri: file:// as is, content:// through the MediaStore data column.
 */
public class PathUtils {

    /**
     * Null when the Uri names no file.
     */
    public static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            // Only the first row is read; an empty result, a missing column or any exception
            // during the query leaves path null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released even when the query or read throws.
                cursor.close();
            }
        }
        return path;
    }
}
