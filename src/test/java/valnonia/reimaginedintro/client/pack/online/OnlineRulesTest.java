/*
 * Checks the online pack helpers: comparing versions by number, labelling file sizes, normalising
 * and checking a typed URL, and a direct download that gets a 404 from a local JDK file server.
 * The download runs in the background and signals its end through a callback. Its progress is then
 * looked up under url_ followed by the URL's hash in hex. That progress must show FAILED with the
 * HTTP status as its message, and nothing may be written to the intros folder.
 */
package valnonia.reimaginedintro.client.pack.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Versions, sizes, typed URLs and a failing download. */
class OnlineRulesTest {
    @Test
    void versionsCompareByNumberAndSizesReadAsUnits() {
        // Parts compare as numbers, so 1.10 is newer than 1.2. An empty installed version counts
        // as older than 1.0.
        assertTrue(RemoteIntroPack.isNewerVersion("1.2", "1.10"));
        assertTrue(RemoteIntroPack.isNewerVersion("", "1.0"));
        // 1.0.0 is not treated as newer than 1.0.
        assertFalse(RemoteIntroPack.isNewerVersion("1.0", "1.0.0"));
        assertFalse(RemoteIntroPack.isNewerVersion("2.0", "1.9.9"));
        assertEquals("512 B", RemoteIntroPack.formatFileSize(512));
        // Units step by 1024 with one decimal: 1536 / 1024 = 1.5 KB, 12,897,485 / 1024² ≈ 12.30 MB
        // and 1,288,490,189 / 1024³ ≈ 1.20 GB.
        assertEquals("1.5 KB", RemoteIntroPack.formatFileSize(1536));
        assertEquals("12.3 MB", RemoteIntroPack.formatFileSize(12_897_485));
        assertEquals("1.2 GB", RemoteIntroPack.formatFileSize(1_288_490_189L));
    }

    @Test
    void typedUrlsAreNormalisedAndOnlyHttpWithAHostPasses() {
        assertEquals("https://example.com/a.zip", OnlinePackRepository.normalizeUserUrl("  example.com/a.zip "));
        assertEquals("http://example.com/a.zip", OnlinePackRepository.normalizeUserUrl("http://example.com/a.zip"));
        OnlinePackRepository.validateHttpUri("https://example.com/a.zip");
        assertEquals("Only http:// and https:// URLs are supported",
                assertThrows(IllegalArgumentException.class, () -> OnlinePackRepository.validateHttpUri("ftp://x")).getMessage());
        assertEquals("URL has no host", assertThrows(IllegalArgumentException.class, () -> OnlinePackRepository.validateHttpUri("http:///a.zip")).getMessage());
    }

    @Test
    void aDownloadThatFailsEndsFailedWithItsMessageAndInstallsNothing(@TempDir Path game, @TempDir Path served) throws Exception {
        System.setProperty("standin.gameDir", game.toString());
        // Port 0 lets the system choose a free port. The served folder is empty, so any path gets
        // a 404.
        HttpServer server = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), served,
                SimpleFileServer.OutputLevel.NONE);
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.zip";
            CountDownLatch done = new CountDownLatch(1);
            OnlinePackRepository.downloadFromDirectUrlAsync(url, done::countDown);
            assertTrue(done.await(30, TimeUnit.SECONDS));
            // Progress for a direct URL is kept under url_ followed by the hex of the URL's
            // hashCode.
            OnlinePackRepository.DownloadProgress progress = OnlinePackRepository.getDownloadProgress("url_" + Integer.toHexString(url.hashCode()));
            assertEquals(OnlinePackRepository.Status.FAILED, progress.status);
            assertEquals("HTTP 404", progress.errorMessage);
            // A failed download must leave no zip in intros.
            assertFalse(Files.exists(game.resolve("intros/missing.zip")));
        } finally {
            // The finally block frees the port even when an assertion fails; a delay of 0 stops
            // the server at once.
            server.stop(0);
        }
    }
}
