/*
 * Runs DownloadTask against a loopback HTTP server that sends a fixed body, with or without a
 * Content-Length header. The task runs as a thread, and its progress callback keeps the last
 * downloaded and total counts. The test waits for the thread to end, then checks those counts and
 * the written file. tearDown stops the task and closes the socket, which ends the server thread.
 */
package cn.talvizo.jxb.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** DownloadActivity's download driver against a loopback server that sends a body, with or without its length. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServerSocket server;
    private DownloadTask task;
    /**
     * Starts at -2, so a listener that was never called cannot be mistaken for reported counts.
     */
    private final int[] last = {-2, -2};

    /** Answers every request with the body and then closes; the header gives length unless it is negative. */
    private String serve(int length, byte[] body) throws Exception {
        // Port 0 lets the system choose a free port.
        server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Skips the request line and headers up to the blank line. If the client
                    // closes early, readLine returns null, and the exception that follows ends the
                    // thread through the catch below.
                    while (!request.readLine().isEmpty()) { }
                    OutputStream out = socket.getOutputStream();
                    // "Connection: close" together with closing the socket after the body lets a
                    // client with no length find the body's end.
                    out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\n"
                            + (length < 0 ? "" : "Content-Length: " + length + "\r\n") + "\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                } catch (Exception e) {
                    // Failures such as accept throwing after tearDown closes the server end the
                    // loop.
                    return;
                }
            }
        });
        // A daemon thread cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        // The server ignores the request line, so the path can be anything.
        return "http://127.0.0.1:" + server.getLocalPort() + "/mind/pack";
    }

    private File download(String url) throws Exception {
        File file = new File(folder.getRoot(), "pack.tmp");
        task = new DownloadTask(url, file.getPath());
        task.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void onDownloadFileSize(int fileSize) {
            }

            @Override
            public void onDownloadProgress(int downloaded, int fileSize) {
                last[0] = downloaded;
                last[1] = fileSize;
            }
        });
        task.start();
        // Waits at most 10 s, so a task that never ends fails the assertion rather than hanging
        // the run.
        task.join(10000);
        assertFalse("the download never ends", task.isAlive());
        return file;
    }

    @After
    public void tearDown() throws Exception {
        // Closing the server makes the blocked accept throw, which stops the serving thread.
        task.stopDownload();
        server.close();
    }

    @Test
    public void aBodyWithNoLengthIsReadToItsEndAndCompletes() throws Exception {
        byte[] body = new byte[5000];
        Arrays.fill(body, (byte) 7);
        File file = download(serve(-1, body));
        // With no length header, the total reported equals the bytes read: 5000 of 5000.
        assertEquals("[5000, 5000]", Arrays.toString(last));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aBodyCutShortEndsTheDownloadUnfinished() throws Exception {
        download(serve(5000, new byte[2000]));
        // Only 2000 of the 5000 announced bytes arrive. The last progress stays at 2000 of 5000,
        // and download() has already checked that the thread ended.
        assertEquals("[2000, 5000]", Arrays.toString(last));
    }
}
