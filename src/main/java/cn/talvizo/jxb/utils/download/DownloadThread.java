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
    private int downloadSize = 0;
    private int startPosition;
    private int curPosition;
    private int endPosition;

    private boolean mStop = false;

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
            con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
            fos = new RandomAccessFile(file, "rw");
            fos.seek(startPosition);
            bis = new BufferedInputStream(con.getInputStream());

            // Exits at endPosition, at end of stream, or on stopDownload. The flag is checked only
            // between 1 KB reads.
            while (curPosition < endPosition && !mStop) {
                int len = bis.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
                curPosition = curPosition + len;
                downloadSize = curPosition;
            }
            bis.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopDownload() {
        mStop = true;
    }

    public int getDownloadSize() {
        return downloadSize;
    }
}
