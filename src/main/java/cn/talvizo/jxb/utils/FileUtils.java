/*
 * Static file helpers: the external storage root, an existence check, a rename, and a buffered
 * copy of an app asset into a directory. copyAssets closes its streams through the private close.
 */
package cn.talvizo.jxb.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Copies the asset assetName to destDir/assetName, creating destDir if needed. A failed copy
     * leaves no partial file, so isFileExist stays false for it.
     */
    public static boolean copyAssets(Context context, String destDir, String assetName) {
        File dir = new File(destDir);
        // The result of mkdirs is not checked because it is also false when the directory already
        // exists; if the directory really cannot be made, the FileOutputStream below throws an
        // IOException.
        dir.mkdirs();
        File dest = new File(dir, assetName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes actually read are written, so a short final chunk adds no stale
                // bytes from the buffer.
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy " + assetName + " to " + destDir + " failed", e);
            dest.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    /**
     * A stream is null here when opening it threw, so it is skipped; an error on close is
     * swallowed so it cannot replace the copy's result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
