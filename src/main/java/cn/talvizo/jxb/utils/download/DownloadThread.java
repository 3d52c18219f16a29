package cn.talvizo.jxb.utils.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * Writes bytes from startPosition up to endPosition of url into file at the same offset, so a
 * partial file is continued in place.
 */
public class DownloadThread extends Thread{

    private static final int BUFFER_SIZE = 1024;
    private URL url;
    private File file;
    private volatile int downloadSize = 0;
    private int startPosition;
    private int curPosition;
    private int endPosition;

    private volatile boolean mStop = false;
    private volatile boolean mFailed = false;

    public DownloadThread(URL url, File file, int startPosition,
            int endPosition) {
        this.url = url;
        this.file = file;
        this.startPosition = startPosition;
        // Progress starts at the resume offset, so bytes already on disk count as downloaded.
        this.downloadSize = startPosition;
        this.curPosition = startPosition;
        this.endPosition = endPosition;
    }

    @Override
    public void run() {
        BufferedInputStream bis = null;
        RandomAccessFile fos = null;
        byte[] buf = new byte[BUFFER_SIZE];
        URLConnection con = null;
        try {
            con = url.openConnection();
            con.setAllowUserInteraction(true);
            // Only the missing tail is requested. The seek below must use the same startPosition,
            // or the bytes land at the wrong offset.
            // With no length known (endPosition -1), the rest of the file is requested.
            con.setRequestProperty("Range", "bytes=" + startPosition + "-" + (endPosition < 0 ? "" : endPosition));
            fos = new RandomAccessFile(file, "rw");
            fos.seek(startPosition);
            bis = new BufferedInputStream(con.getInputStream());

            // Exits at endPosition (if known), at end of stream, or on stopDownload. The flag is
            // checked only between 1 KB reads.
            while ((endPosition < 0 || curPosition < endPosition) && !mStop) {
                int len = bis.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
                curPosition = curPosition + len;
                downloadSize = curPosition;
            }
        } catch (IOException e) {
            mFailed = true;
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
                if (bis != null) bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Whether the download ended on an I/O error, short of its end. */
    public boolean isFailed() {
        return mFailed;
    }

    public void stopDownload() {
        mStop = true;
    }

    public int getDownloadSize() {
        return downloadSize;
    }
}
