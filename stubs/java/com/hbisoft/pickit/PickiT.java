/*
 * Runs synchronously on the calling thread; the library copies in a background task with running
 * progress, while here progress is reported once, as 100, after the copy, apiLevel is ignored and
 * wasDriveFile is always false.
 */
package com.hbisoft.pickit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the PickiT library: turns a picked Uri into a readable file path. A file Uri gives
 * its path, a content Uri its MediaStore file when that is readable, otherwise its content is
 * copied into the cache folder. The result goes to the callbacks.
 */
public class PickiT {
    private final Context context;
    private final PickiTCallbacks callbacks;

    public PickiT(Context context, PickiTCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void getPath(Uri uri, int apiLevel) {
        callbacks.PickiTonStartListener();
        if (uri == null) {
            callbacks.PickiTonCompleteListener(null, false, false, false, "no uri");
            return;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            callbacks.PickiTonCompleteListener(uri.getPath(), false, false, true, "");
            return;
        }
        String dataPath = queryDataColumn(uri);
        if (dataPath != null && new File(dataPath).canRead()) {
            callbacks.PickiTonCompleteListener(dataPath, false, false, true, "");
            return;
        }
        File copy = new File(context.getCacheDir(), "pickit_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            callbacks.PickiTonProgressUpdate(100);
            callbacks.PickiTonCompleteListener(copy.getAbsolutePath(), false, true, true, "");
        } catch (Exception e) {
            callbacks.PickiTonCompleteListener(null, false, true, false, String.valueOf(e.getMessage()));
        }
    }

    private String queryDataColumn(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
