package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Online tab and "+ URL" against a catalog served on this machine. */
class OnlineTest {
    private static HttpServer server;
    private static Path game;
    private static Game played;
    private static String base;

    @BeforeAll
    static void play(@TempDir Path catalog, @TempDir Path dir) throws Exception {
        // The catalog stand-in's zips, and one that is not a zip.
        for (String pack : new String[] {"aurora", "ember", "tidepool"}) {
            Files.createDirectories(catalog.resolve("packs"));
            // Copies the prepared zips from the project's stubs/catalog/packs folder, a path
            // relative to the working directory. tidepool is not listed in catalog.json; it is
            // served for the URL install and the update listing.
            Files.copy(Path.of("stubs/catalog/packs/" + pack + ".zip"), catalog.resolve("packs/" + pack + ".zip"));
        }
        // A text file with a .zip name, so the download succeeds but the install fails.
        Files.writeString(catalog.resolve("packs/broken.zip"), "not a zip");
        Files.writeString(catalog.resolve("catalog.json"), "{\"packs\": ["
                + "{\"id\": \"aurora\", \"name\": \"Aurora\", \"version\": \"1.2.0\", \"download\": \"packs/aurora.zip\", \"features\": [\"intro\"]},"
                + "{\"id\": \"ember\", \"name\": \"Ember\", \"version\": \"1.0\", \"download\": \"packs/ember.zip\", \"features\": [\"intro\"]},"
                + "{\"id\": \"broken\", \"name\": \"Broken\", \"version\": \"1.0\", \"download\": \"packs/broken.zip\"}]}");
        // A second listing with only tidepool at 0.3.1, used by the replay test.
        Files.writeString(catalog.resolve("loop-update.json"), "{\"packs\": [{\"id\": \"tidepool\", \"version\": \"0.3.1\", \"download\": \"packs/tidepool.zip\"}]}");
        // Port 0 lets the system choose a free port, and the real port is read back into base;
        // logging is off.
        server = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), catalog,
                SimpleFileServer.OutputLevel.NONE);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        game = dir;
        // An older copy of aurora, with panorama faces, is installed as a folder and active.
        Files.writeString(Packs.pack(dir.resolve("intros"), "aurora", 2, 1, 0, true).resolve("pack.json"), "{\"version\": \"1.0.0\"}");
        Packs.config(dir, "{\"enableIntro\": false, \"activePack\": \"aurora\"}");
        // Blocks: 4 lists the catalog, 5 Update, 8 and 10 the two Download clicks (ember, then
        // broken), 12 the retry state, 14 the Installed draw, 16 to 19 the ftp refusal, 21 to 25
        // the HTTP install, 28 the panorama face.
        played = Game.play(dir, base + "catalog.json", "wait 3600", "mods", "wait 800", "screen", "click Update", "wait 800",
                "screen", "click Download", "wait 800", "click Download", "wait 800", "screen", "click Installed", "draw",
                "click Online", "click + URL", "type ftp://x", "click Download & Install", "draw", "click Cancel",
                "click + URL", "type " + base + "packs/tidepool.zip", "click Download & Install", "wait 800", "draw",
                "key ESC", "wait 100", "tex minecraft:textures/gui/title/background/panorama_0.png");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void catalogPacksDownloadUpdateAndOfferRetryAfterABrokenZip() throws Exception {
        String listed = played.out(4);
        assertTrue(listed.matches("(?s).*button \"Update\".*button \"Download\".*button \"Download\".*"), listed);
        assertTrue(listed.contains("tooltip=\"Update v1.0.0 → v1.2.0\""), listed);
        assertFalse(played.out(7).contains("Update"), played.out(7));
        // The update replaced the installed folder with the downloaded zip.
        assertTrue(Files.isRegularFile(game.resolve("intros/aurora.zip")) && !Files.exists(game.resolve("intros/aurora")));
        assertTrue(Files.isRegularFile(game.resolve("intros/ember.zip")));
        assertTrue(played.out(12).contains("button \"Retry Download\" active=true") && played.out(12).contains("tooltip=\"Not a valid intro pack zip\""), played.out(12));
        // The broken download is not kept in intros.
        assertFalse(Files.exists(game.resolve("intros/broken.zip")));
        assertTrue(played.out(14).contains("text \"Aurora\"") && played.out(14).contains("text \"Ember\""), played.out(14));
        // The updated aurora has no panorama, so the folder's faces are dropped for the game's own.
        assertTrue(played.out(28).contains("panorama_0.png 16x16"), played.out(28));
    }

    @Test
    void urlScreenRefusesOtherSchemesAndInstallsAZipFromAnHttpUrl() {
        assertTrue(played.out(16).contains("screen InstallFromUrlScreen"), played.out(16));
        assertTrue(played.out(19).contains("text \"Only http:// and https:// URLs are supported\""), played.out(19));
        assertTrue(played.out(23).contains("screen IntroPackSelectionScreen"), played.out(23));
        assertTrue(played.out(25).contains("URL pack installed!"), played.out(25));
        assertTrue(Files.isRegularFile(game.resolve("intros/tidepool.zip")));
    }

    @Test
    void aReplayEndsWhenAnUpdateLeavesTheActivePackWithoutAnIntro(@TempDir Path dir) throws Exception {
        // The installed tidepool has an 8 s intro; the update, which lands during the replay, has only a loop.
        Files.writeString(Packs.pack(dir.resolve("intros"), "tidepool", 1, 8, 0, false).resolve("pack.json"), "{\"version\": \"0.1\"}");
        Packs.config(dir, "{\"enableIntro\": false, \"activePack\": \"tidepool\"}");
        // Blocks: 5 Update (tidepool 0.1 to 0.3.1), 7 F6 replay, 9 the screen 1.5 s later, long
        // before the old 8 s intro (8 frames at 1 fps) would end.
        Game replay = Game.play(dir, base + "loop-update.json", "wait 3600", "key F8", "click Online", "wait 800",
                "click Update", "key ESC", "key F6", "wait 1500", "screen");
        assertTrue(replay.out(9).contains("screen class_442"), replay.out(9));
    }

    @Test
    void anUnreachableCatalogIsReported(@TempDir Path dir) throws Exception {
        Packs.config(dir, "{\"enableIntro\": false}");
        // Block 4 is the draw 500 ms after mods opens the Online tab with the catalog fetch
        // failing.
        Game failed = Game.play(dir, OptionsTest.NO_CATALOG, "wait 3600", "mods", "wait 500", "draw");
        assertTrue(failed.out(4).contains("text \"Could not load catalog: "), failed.out(4));
    }
}
