/*
 * Turns a Uri into a path of a readable file, copying a content Uri's data into the app cache so
 * the caller gets a real file.
 */
package com.miralix.android.divvydrive.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    /**
     * A file path for the Uri: a file Uri's own path; a content Uri's data is copied into the cache
     * folder under its display name.
     */
    public static String getPathFromUri(Context context, Uri uri) throws Exception {
        // File Uris are not copied; their path is returned as is.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Fallback name when the resolver gives no cursor or no row.
        String ad = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ad = cursor.getString(0);
            }
            cursor.close();
        }
        // A file already cached under the same name is overwritten.
        File file = new File(context.getCacheDir(), ad);
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        OutputStream outputStream = new FileOutputStream(file);
        byte[] tampon = new byte[8192];
        int okunan;
        // Copies in 8 KB chunks until read returns -1.
        while ((okunan = inputStream.read(tampon)) != -1) {
            outputStream.write(tampon, 0, okunan);
        }
        inputStream.close();
        outputStream.close();
        return file.getPath();
    }
}
