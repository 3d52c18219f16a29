/*
 * Resolves a Uri to a file path: file uris give their path directly, content uris are queried for
 * the MediaStore DATA column, and other schemes give null.
 */
package cn.talvizo.jxb.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

    /**
     * The file path behind a file:// or content:// uri, or null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row's first column is read; a null cursor or an empty result
                    // falls through to null, and the cursor is closed either way.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
