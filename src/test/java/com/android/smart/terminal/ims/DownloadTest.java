/*
 * Runs the bridge's download calls against a local HTTP server and follows their progress through
 * the callback scripts the bridge loads into the page. Each test gets a fresh server on a free
 * loopback port and a fresh activity, and the server is stopped after each test. Downloads
 * complete on other threads, so the helper until polls the loaded scripts instead of checking them
 * once. Paths under /slow stream slowly enough to be stopped or cancelled midway, and paths under
 * /missing answer 404.
 */
package com.android.smart.terminal.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.smart.terminal.ims.web.WebInteractor;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Downloads from a server on 127.0.0.1: 20000 bytes, the slow ones taking four seconds. */
public class DownloadTest extends BridgeTestBase {

    private HttpServer server;
    private String base;
    private String dir;
    private WebInteractor android;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/missing")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Two hundred writes of 100 bytes make up the declared 20000. Paths under /slow sleep
            // 20 ms per write, about four seconds in all, long enough to stop or cancel a transfer
            // midway.
            exchange.sendResponseHeaders(200, 20000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 200; i++) {
                    out.write(new byte[100]);
                    out.flush();
                    Thread.sleep(path.startsWith("/slow") ? 20 : 0);
                }
            } catch (Exception e) {
                // the app hung up
            }
        });
        // A cached pool serves several downloads at once, so a slow transfer does not hold up the
        // next request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The trailing slash marks dir as a folder; startDownload then names the file after the
        // URL's last segment.
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl").getPath() + "/";
        startActivity();
        android = bridge("android");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Waits for a script that contains the text, and gives all scripts seen till then. */
    private String until(String text) throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        // Polls every 10 ms for at most 500 rounds, about five seconds, and keeps every script
        // seen, so earlier status scripts are still in the result.
        for (int i = 0; i < 500 && seen.indexOf(text) < 0; i++) {
            Thread.sleep(10);
            for (String js : loaded()) {
                seen.append(js).append('\n');
            }
        }
        assertTrue(seen + " lacks " + text, seen.indexOf(text) >= 0);
        return seen.toString();
    }

    private static String status(String url, int status) {
        // Builds the status callback as the bridge writes it, with the slashes in the URL escaped.
        return "Epg.onDownloadStatusChanged(\"" + url.replace("/", "\\/") + "\", " + status + ");";
    }

    @Test
    public void downloadReportsProgressAndStatus() throws Exception {
        String url = base + "/v/a.ts";
        // The test expects status 1 during the transfer and 2 once it completes, plus a progress
        // callback of 20000 out of 20000 bytes.
        assertEquals(0, android.startDownload(dir, url));
        String seen = until(status(url, 2));
        assertTrue(seen.contains(status(url, 1)));
        assertTrue(seen.contains("Epg.onDownloadProgressChanged(20000, 20000);"));
        assertEquals(20000, new File(dir + "a.ts").length());
    }

    @Test
    public void stopKeepsPartCancelDeletesItFailuresReported() throws Exception {
        // A null folder and a relative URL are both rejected with -1.
        assertEquals(-1, android.startDownload(null, base + "/a.ts"));
        assertEquals(-1, android.startDownload(dir, "a.ts"));
        String stopped = base + "/slow/s.ts";
        android.startDownload(dir, stopped);
        until(status(stopped, 1));
        // Stopping reports status 4 and keeps the partial file; cancelling reports status 5 and
        // deletes it.
        android.stopDownload(stopped);
        until(status(stopped, 4));
        assertTrue(new File(dir + "s.ts").length() < 20000);
        String cancelled = base + "/slow/c.ts";
        android.startDownload(dir, cancelled);
        until(status(cancelled, 1));
        android.cancelDownload(cancelled);
        until(status(cancelled, 5));
        assertFalse(new File(dir + "c.ts").exists());
        String all = base + "/slow/all.ts";
        // Here the target is a full file path rather than a folder. The stop-all and cancel-all
        // calls report 4 and 5 for this download.
        android.startDownload(dir + "all.ts", all);
        until(status(all, 1));
        android.stopAllDownload();
        until(status(all, 4));
        android.startDownload(dir + "all.ts", all);
        until(status(all, 1));
        android.cancleAllDownload();
        until(status(all, 5));
        // A 404 response is reported as status 3.
        android.startDownload(dir, base + "/missing.ts");
        until(status(base + "/missing.ts", 3));
    }
}
