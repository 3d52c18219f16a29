package cn.talvizo.jxb.utils.download;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Resumable download driver. It starts a DownloadThread from the bytes already on disk, then polls
 * the thread every two seconds and reports progress to the listener until the file is complete, the
 * thread ends short of it, or stopDownload is called.
 */
public class DownloadTask extends Thread {
    private String urlStr;
    private String fileName;
    private int downloadedSize = 0;
    private int fileSize = 0;

    private volatile boolean mStop = false;

    private DownloadListener mListener;

    public DownloadTask(String urlStr, String fileName) {
        this.urlStr = urlStr;
        this.fileName = fileName;
    }

    public DownloadListener getListener() {
        return mListener;
    }

    public void setListener(DownloadListener listener) {
        mListener = listener;
    }

    public void stopDownload() {
        mStop = true;
    }

    /**
     * Opens a separate connection only to read the length. Returns 0 if opening fails, and -1 if
     * the server sends no Content-Length.
     */
    public int getFileSize() {
        int size = 0;
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            size = conn.getContentLength();
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            // fileSize is also passed as the end position of the Range requested by
            // DownloadThread; -1 (no length sent) lets it read to the end of the stream.
            fileSize = conn.getContentLength();
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
            if (mListener != null) {
                mListener.onDownloadFileSize(fileSize);
            }

            File file = new File(fileName);
            // 已存在的部分作为续传起点
            if (file.exists()) {
                downloadedSize = (int) file.length();
            }

            Log.d("", "fileSize -> " + fileSize
                    + "\ndownloadedSize ->" + downloadedSize);
            DownloadThread fdt = new DownloadThread(url, file, downloadedSize, fileSize);
            fdt.setName("zipThread");
            fdt.start();

            boolean finished = false;
            // The loop ends once the worker reports at least fileSize bytes or, with no length
            // sent, once it has read to the end of the stream. A worker that ends short of that
            // has failed, and the loop ends too. stopDownload ends it early and stops the worker.
            while (!finished) {
                if(mStop){
                    fdt.stopDownload();
                    return;
                }
                // 判断线程是否完成下载
                boolean ended = !fdt.isAlive();
                downloadedSize = fdt.getDownloadSize();
                if (fileSize < 0 && ended && !fdt.isFailed()) {
                    fileSize = downloadedSize;
                }
                finished = true;
                if (downloadedSize < fileSize || fileSize < 0) {
                    finished = false;// 如果发现线程未完成下载,则设置标志位
                }
                Log.d("", "onDownloadProgress -> " + downloadedSize);
                if (mListener != null) {
                    mListener.onDownloadProgress(downloadedSize, fileSize);
                }
                if (!finished && ended) {
                    return;
                }
                // The stop flag is checked only once per pass, so a stop request can take up to
                // two seconds to act.
                sleep(2000);// 休息2秒后再读取下载进度
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts bytes to megabytes, keeping one decimal by truncation rather than rounding. For
     * example, 1000000 gives 0.9536... and returns "0.9".
     */
    public static String parseLength(int length){
        float bytesPerMb = 1024*1024;
        float megabytes = length/bytesPerMb;
        String text = new BigDecimal(String.valueOf(megabytes)).toPlainString();
        return text.substring(0, text.indexOf(".")+2);
    }

    public String getFileName() {
        return fileName;
    }

    public interface DownloadListener {
        void onDownloadFileSize(int fileSize);

        void onDownloadProgress(int downloaded, int fileSize);
    }
}
