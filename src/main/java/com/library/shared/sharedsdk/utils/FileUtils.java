package com.library.shared.sharedsdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves a picked Uri to a path on the file system.
 */
public class FileUtils {

    /**
     * file: Uris give their path; content: Uris give the MediaStore data column, or null when the
     * provider has none.
     */
    public static String getPath(Context context, Uri uri) {
        // Scheme checks ignore case, so "FILE" and "Content" Uris are handled the same way.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on every path out, including the early returns
            // below.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // getColumnIndex gives -1 when the provider left the DATA column out of its
                    // result.
                    return index < 0 ? null : cursor.getString(index);
                }
            } catch (Exception e) {
                // Any failure from the provider's query gives null instead of throwing to the
                // caller.
                return null;
            }
        }
        return null;
    }
}
