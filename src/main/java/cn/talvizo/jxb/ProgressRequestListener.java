/*
 * Callback for reporting how many bytes of a request body have been written.
 */
package cn.talvizo.jxb;

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritter, long contentLength, boolean done);
}
