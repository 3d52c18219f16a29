/*
 * Runs each download on its own thread, writes it into the app's external Download folder and
 * reports to a DownloadListener on the main thread. download registers a Task under a new id in
 * tasks, posts onStart and starts the thread. The Task streams the body to the file, posts
 * progress as it goes and ends through finish, which removes it from tasks and cancels its
 * notification before the final callback. cancelDownload removes the task, sets its cancelled flag
 * and disconnects it, and post checks that flag on the main thread.
 */
package cn.talvizo.jxb.utils;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads a URL into the app's external Download folder on a background thread with
 * HttpURLConnection. The listener is called on the main thread: onStart, onProgress (bytes),
 * then one of onComplete (file:// uri of the file), onTimeout or onFailed (the HTTP status, or
 * DownloadManager.ERROR_HTTP_DATA_ERROR when the transfer broke). A cancelled download calls
 * nothing more and leaves no file.
 */
public class DownloadManagerCompat {

    private static final String TAG = "DownloadManagerCompat";
    private static final String CHANNEL_ID = "download";
    /**
     * Created on the first getInstance call and kept for the life of the process; it holds only
     * the application context.
     */
    private static DownloadManagerCompat instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ids start at 1 so that -1 can mean a download that did not start. Each id also serves, cast
     * to int, as the notification id.
     */
    private final AtomicLong nextId = new AtomicLong(1);
    /**
     * A concurrent map because download and cancelDownload may run on any thread while finish
     * removes tasks on the main thread.
     */
    private final Map<Long, Task> tasks = new ConcurrentHashMap<>();

    public interface DownloadListener {
        void onStart(long downloadId);

        /**
         * totalSize is the Content-Length, or -1 when the server sends none.
         */
        void onProgress(long downloadId, int downloadedSize, int totalSize);

        void onComplete(long downloadId, String fileUri);

        void onTimeout(long downloadId);

        void onFailed(long downloadId, int reasonCode);
    }

    /**
     * Built with the URI and listener, then the chained setters turn on notifications and
     * deletion. Every flag starts false.
     */
    public static class Request {
        final Uri uri;
        final DownloadListener listener;
        boolean notifyDownloading;
        boolean notifyDownloaded;
        boolean deleteAfterComplete;

        public Request(Uri uri, DownloadListener listener) {
            this.uri = uri;
            this.listener = listener;
        }

        /** Shows a progress notification while the file downloads. */
        public Request showNotificationOnDownloading(boolean show) {
            notifyDownloading = show;
            return this;
        }

        /** Shows a notification once the file is downloaded. */
        public Request showNotificationOnDownloaded(boolean show) {
            notifyDownloaded = show;
            return this;
        }

        /** Deletes the file after the listener's onComplete has run. */
        public Request deleteAfterComplete(boolean delete) {
            deleteAfterComplete = delete;
            return this;
        }
    }

    private DownloadManagerCompat(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManagerCompat getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerCompat(context);
        }
        return instance;
    }

    /**
     * Starts the download and returns its id, or -1 when it cannot start (not an http(s) URL, or
     * no storage to write to).
     */
    public long download(final Request request) {
        // Refuses any scheme other than http or https. It also refuses when the external folder is
        // missing or cannot be created; getExternalFilesDir returns null when storage is
        // unavailable.
        String scheme = request.uri.getScheme();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!("http".equals(scheme) || "https".equals(scheme)) || dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            return -1;
        }
        final long id = nextId.getAndIncrement();
        // The file takes the URL's last path segment, so a path ending in /files/app.apk gives
        // app.apk, or download_<id> when there is no segment. Two downloads ending in the same
        // segment write to the same file.
        String name = request.uri.getLastPathSegment();
        final Task task = new Task(id, request, new File(dir, name == null ? "download_" + id : name));
        // The task is registered before the thread starts, so cancelDownload can find it at once.
        tasks.put(id, task);
        // Posted before the thread starts, so onStart is queued on the main looper ahead of any
        // progress or finish callback of this task.
        post(task, new Runnable() {
            @Override
            public void run() {
                request.listener.onStart(id);
            }
        });
        new Thread(task, "download-" + id).start();
        return id;
    }

    /**
     * Stops the download and deletes its partial file.
     */
    public void cancelDownload(long downloadId) {
        // Removing first means a second cancel, or a cancel of an unknown or finished id, does
        // nothing.
        Task task = tasks.remove(downloadId);
        if (task != null) {
            task.cancelled = true;
            HttpURLConnection connection = task.connection;
            if (connection != null) {
                // Disconnecting unblocks a read that is waiting on the network. The worker then
                // stops and deletes the partial file, and post drops its callbacks.
                connection.disconnect();
            }
            notificationManager().cancel((int) downloadId);
        }
    }

    /** Runs r on the main thread unless the task has been cancelled by then. */
    private void post(final Task task, final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked when r is about to run, not when it was posted, so a cancel
                // also drops callbacks that were already queued.
                if (!task.cancelled) {
                    r.run();
                }
            }
        });
    }

    private NotificationManager notificationManager() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on. Creating a channel that already exists is
        // allowed, so this runs on every call.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Download",
                    NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    private void showNotification(Task task, String text, int icon, int done, int total, boolean ongoing) {
        // While ongoing, a known total gives a bar from 0 to total, and an unknown total (-1)
        // gives an indeterminate bar. When not ongoing, a max of 0 shows no bar, as for the
        // completion notice.
        notificationManager().notify((int) task.id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(task.file.getName())
                .setContentText(text)
                .setOngoing(ongoing)
                .setProgress(ongoing ? Math.max(total, 0) : 0, done, ongoing && total <= 0)
                .build());
    }

    private class Task implements Runnable {
        final long id;
        final Request request;
        final File file;
        /**
         * Written by cancelDownload's thread and read by the worker and the main thread, hence
         * volatile.
         */
        volatile boolean cancelled;
        /**
         * Set by the worker and read by cancelDownload so it can disconnect the connection.
         */
        volatile HttpURLConnection connection;

        Task(long id, Request request, File file) {
            this.id = id;
            this.request = request;
            this.file = file;
        }

        @Override
        public void run() {
            final DownloadListener listener = request.listener;
            try {
                connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                // A connect taking over 15 s, or a read stalling over 30 s, throws
                // SocketTimeoutException, which is reported as onTimeout.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                final int status = connection.getResponseCode();
                // Any status outside 200–299 is passed to onFailed before any file is written. For
                // example, 404 / 100 = 4, which fails the check.
                if (status / 100 != 2) {
                    finish(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(id, status);
                        }
                    });
                    return;
                }
                final int total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                // Overwrites any existing file of that name.
                OutputStream out = new FileOutputStream(file);
                int downloaded = 0;
                int lastPercent = -1;
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // The cancelled check stops the loop between reads. A read that is blocked
                    // when the cancel comes ends instead with the disconnect throwing.
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        downloaded += read;
                        // Reports each whole percent, or every 64 KB when the size is unknown.
                        int percent = total > 0 ? (int) (100L * downloaded / total) : downloaded >> 16;
                        // For a total of 1,000,000 bytes, the percent becomes 1 at 10,000 bytes.
                        // 100L keeps 100 × downloaded from overflowing int past about 21 MB.
                        // lastPercent starts at -1, so the first read always reports.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            progress(downloaded, total);
                        }
                    }
                } finally {
                    // The streams are closed even when a read or write throws.
                    out.close();
                    in.close();
                }
                if (cancelled) {
                    // A cancelled download leaves no file and calls no listener method, since
                    // cancelDownload already removed the task.
                    file.delete();
                    return;
                }
                final String fileUri = Uri.fromFile(file).toString();
                finish(new Runnable() {
                    @Override
                    public void run() {
                        // finish has just cancelled the progress notification with the same id, so
                        // this completion notice replaces it and stays.
                        if (request.notifyDownloaded) {
                            showNotification(Task.this, "下载完成",
                                    android.R.drawable.stat_sys_download_done, 0, 0, false);
                        }
                        listener.onComplete(id, fileUri);
                        // The file is deleted right after onComplete returns, so a listener must
                        // use it within onComplete.
                        if (request.deleteAfterComplete) {
                            file.delete();
                        }
                    }
                });
            } catch (final IOException e) {
                Log.w(TAG, "download " + request.uri + " failed", e);
                // Deletes whatever part was written. This catch also receives a malformed URL, and
                // the exception a cancel's disconnect causes, whose report post then drops.
                file.delete();
                finish(new Runnable() {
                    @Override
                    public void run() {
                        // SocketTimeoutException is a subclass of IOException, so timeouts land in
                        // this catch and are told apart here.
                        if (e instanceof SocketTimeoutException) {
                            listener.onTimeout(id);
                        } else {
                            listener.onFailed(id, DownloadManager.ERROR_HTTP_DATA_ERROR);
                        }
                    }
                });
            } finally {
                // The connection is disconnected on every outcome. It is null only when the URL or
                // the connection could not be created.
                HttpURLConnection c = connection;
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        private void progress(final int downloaded, final int total) {
            post(this, new Runnable() {
                @Override
                public void run() {
                    // The notification shows a percent when the total is known, so 10,000 of
                    // 1,000,000 bytes shows 1%. Otherwise it shows kilobytes, so 70,000 bytes
                    // shows 68 KB.
                    if (request.notifyDownloading) {
                        showNotification(Task.this,
                                total > 0 ? 100L * downloaded / total + "%" : downloaded / 1024 + " KB",
                                android.R.drawable.stat_sys_download, downloaded, total, true);
                    }
                    request.listener.onProgress(id, downloaded, total);
                }
            });
        }

        /** Ends the task: its notification goes and r reports the outcome. */
        private void finish(final Runnable r) {
            post(this, new Runnable() {
                @Override
                public void run() {
                    // Removing the task first makes a later cancelDownload of this id do nothing.
                    // The notification is cancelled before r runs, so r can show a new one under
                    // the same id.
                    tasks.remove(id);
                    notificationManager().cancel((int) id);
                    r.run();
                }
            });
        }
    }
}
