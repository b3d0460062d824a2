/*
 * Checks, against real files under a temporary game folder, how intro packs are found and read and
 * how the frame cache is built and checked. Before each test the loader's game folder is pointed
 * at that test's own folder, and the test then has the pack manager load packs with init or
 * reloadPacks. The first test builds one pack folder, zips a copy of it, and compares the two
 * packs frame by frame. The other two build packs with Packs.pack and cache them at 480p on a
 * background task, waiting on a latch. They then delete or replace source files and check that
 * readiness drops.
 */
package valnonia.reimaginedintro.client.pack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valnonia.reimaginedintro.Packs;
import valnonia.reimaginedintro.client.config.VideoResolution;

/** Reading packs from folders and zips, and the frame cache's readiness. */
class PackRulesTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so packs and caches from
     * one test never reach the next.
     */
    @TempDir
    Path game;

    @BeforeEach
    void gameDir() {
        // getGameDir reads this property on each call, so setting it before each test points the
        // loader at that test's folder.
        System.setProperty("standin.gameDir", game.toString());
    }

    @Test
    void folderAndZipPacksReadTheSameFramesInNumericOrderAndMissingPartsAreAbsent(@TempDir Path elsewhere) throws Exception {
        Path folder = game.resolve("intros/folder");
        // Text order of these names (0003, 1, 10, 2) differs from numeric order (1, 2, 3, 10), so
        // the check below proves that frames are numbered by value. Leading zeros and mixing png
        // with jpg must not matter.
        String[] names = {"10.png", "2.jpg", "0003.png", "1.png"};
        for (String name : names) {
            // Each frame gets a colour derived from its name, so the frames differ from one
            // another.
            Packs.image(folder.resolve("intro/" + name), 16, 9, name.hashCode() & 0xFFFFFF);
        }
        // A file that is not an image must not count as a frame: the count below stays 4.
        Files.writeString(folder.resolve("intro/notes.txt"), "not a frame");
        // The zip holds the same intro folder, so both packs must give byte-identical frames.
        Packs.zip(folder, Files.createDirectories(elsewhere).resolve("zipped.zip"));
        Files.move(elsewhere.resolve("zipped.zip"), game.resolve("intros/zipped.zip"));
        // A dot-named folder must not be listed as a pack.
        Files.createDirectories(game.resolve("intros/.hidden"));
        IntroPackManager.init();

        // The built-in default pack comes first, then the packs on disk; the zip's id drops its
        // .zip extension.
        assertEquals(List.of("default", "folder", "zipped"), IntroPackManager.getAvailablePacks().stream().map(IntroPack::getId).toList());
        for (String id : new String[] {"folder", "zipped"}) {
            IntroPack pack = IntroPackManager.getPack(id);
            assertEquals(4, pack.getIntroFrameCount());
            String[] order = {"1.png", "2.jpg", "0003.png", "10.png"};
            for (int i = 0; i < order.length; i++) {
                // Frame numbers start at 1, and frame i is the i-th file in numeric order of its
                // name.
                try (InputStream in = pack.openIntroFrame(i + 1)) {
                    assertArrayEquals(Files.readAllBytes(folder.resolve("intro/" + order[i])), in.readAllBytes(), id + " frame " + (i + 1));
                }
            }
            // Asking for one frame past the last gives null, not an exception.
            assertNull(pack.openIntroFrame(5));
            // Without pack.json: named by its id, 30 fps; no loop, audio, panorama or thumbnail.
            assertEquals(id, pack.getName());
            // Integer math with the default 30 fps: 4 * 1000 / 30 = 133 ms.
            assertEquals(4 * 1000 / 30, pack.getIntroDurationMs());
            assertEquals("", pack.getManifest().getVersion());
            assertFalse(pack.hasLoop() || pack.hasAudio() || pack.hasPanorama() || pack.hasPanoramaOverlay());
            assertNull(pack.openPanoramaFace(0));
            assertNull(pack.openThumbnail());
        }
        // The default pack is not removable.
        assertFalse(IntroPackManager.canUninstall(IntroPackManager.getPack("default")));
    }

    @Test
    void theCacheIsReadyOnlyWithEveryFrameAndAMissingOneIsReadFromThePack() throws Exception {
        Packs.pack(game.resolve("intros"), "tall", 30, 2, 1, false, 1280, 720);
        IntroPackManager.reloadPacks();
        IntroPack pack = IntroPackManager.getPack("tall");
        // Besides ORIGINAL, only P480 is offered for this 720-tall source, because P720 and P1080
        // would not shrink it.
        assertEquals(List.of(VideoResolution.ORIGINAL, VideoResolution.P480), FrameCacheManager.getAvailableResolutions(pack));
        assertEquals("720p", FrameCacheManager.formatResolutionLabel(pack));

        CountDownLatch done = new CountDownLatch(1);
        // The copy runs off the test thread and its callback counts the latch down. The 30-second
        // await makes a copy that hangs fail the test instead of blocking it.
        FrameCacheManager.prepareCacheAsync(pack, VideoResolution.P480, done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(FrameCacheManager.Status.READY, FrameCacheManager.getProgress(pack, VideoResolution.P480).status);
        assertTrue(FrameCacheManager.isCacheReady(pack, VideoResolution.P480));
        try (InputStream in = FrameCacheManager.openCachedFrame(pack, VideoResolution.P480, true, 1)) {
            // The cached frame really was scaled: 1280 * 480 / 720 = 853.3, truncated to 853,
            // keeping 16:9 at 480 rows.
            assertArrayEquals(new int[] {853, 480}, StbFrameTranscoder.probeDimensions(in.readAllBytes()));
        }

        // The cache layout is .cache, then the pack id, the resolution name, and the intro frames
        // by number. Deleting one file must make the whole cache not ready.
        Files.delete(game.resolve("intros/.cache/tall/P480/intro/2.jpg"));
        assertFalse(FrameCacheManager.isCacheReady(pack, VideoResolution.P480));
        // With that file gone the cache gives null, so the frame has to be read from the pack
        // instead.
        assertNull(FrameCacheManager.openCachedFrame(pack, VideoResolution.P480, false, 2));
        FrameCacheManager.clearAllCache();
        // Clearing every cache leaves zero bytes counted.
        assertEquals(0L, FrameCacheManager.getTotalCacheBytes());
    }

    @Test
    void aPackReplacedAfterItsCopiesWereMadeIsNotReadyAndItsNewFramesAreCopied(@TempDir Path elsewhere) throws Exception {
        // Here the zip is the installed pack; the folder outside the game folder is only its
        // source.
        Path zip = Files.createDirectories(game.resolve("intros")).resolve("wide.zip");
        Path folder = Packs.pack(elsewhere, "wide", 30, 1, 0, false, 1280, 720);
        Packs.zip(folder, zip);
        IntroPackManager.reloadPacks();
        CountDownLatch first = new CountDownLatch(1);
        FrameCacheManager.prepareCacheAsync(IntroPackManager.getPack("wide"), VideoResolution.P480, first::countDown);
        assertTrue(first.await(30, TimeUnit.SECONDS));

        // Replaced under the same id, as Update does: its red frame is now green.
        Packs.image(folder.resolve("intro/1.png"), 1280, 720, 0x00FF00);
        // The new zip is written outside the game folder and then moved over the old one, so it
        // replaces the pack under the same id.
        Files.move(Packs.zip(folder, elsewhere.resolve("wide.zip")), zip, StandardCopyOption.REPLACE_EXISTING);
        IntroPackManager.reloadPacks();
        IntroPack replaced = IntroPackManager.getPack("wide");
        // Cached files from the old zip are still on disk, yet they must not count as ready for
        // the replaced pack.
        assertFalse(FrameCacheManager.isCacheReady(replaced, VideoResolution.P480));
        assertNull(FrameCacheManager.openCachedFrame(replaced, VideoResolution.P480, false, 1));
        // No progress is left from the old files, so playback starts a new copy.
        assertNull(FrameCacheManager.getProgress(replaced, VideoResolution.P480));

        CountDownLatch second = new CountDownLatch(1);
        FrameCacheManager.prepareCacheAsync(replaced, VideoResolution.P480, second::countDown);
        assertTrue(second.await(30, TimeUnit.SECONDS));
        assertTrue(FrameCacheManager.isCacheReady(replaced, VideoResolution.P480));
        try (InputStream in = FrameCacheManager.openCachedFrame(replaced, VideoResolution.P480, false, 1)) {
            // (400, 240) lies inside the 853x480 cached frame. Red near 0 and green near 255 show
            // that the new green frame was copied, not the old red one. The loose thresholds allow
            // for lossy encoding.
            int rgb = ImageIO.read(in).getRGB(400, 240);
            assertTrue((rgb >> 16 & 0xFF) < 0x10 && (rgb >> 8 & 0xFF) > 0xF0, Integer.toHexString(rgb));
        }
    }
}
