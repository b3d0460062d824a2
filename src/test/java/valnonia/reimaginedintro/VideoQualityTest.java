package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lower resolution and frame rate: Apply prepares the frame cache, playback reads it, ✕ clears it. */
class VideoQualityTest {
    @Test
    void applyBuildsTheCacheThatPlaybackUsesAndClearResetsIt(@TempDir Path dir) throws Exception {
        // 1280x720 frames at 30 fps, so both 480p and 24 FPS lower the original.
        Packs.pack(dir.resolve("intros"), "big", 30, 8, 2, false, 1280, 720);
        Packs.config(dir, "{\"activePack\": \"big\", \"enableIntro\": false}");
        // Each Max click cycles a different button, one to 480p and one to 24 FPS; block 7 shows
        // them after Apply and a 1.5 s wait.
        Game game = Game.play(dir, null, "wait 3600", "key F7", "click Max", "click Max", "click Apply", "wait 1500",
                "screen", "click Done");
        assertTrue(game.out(7).contains("cycling-button \"480p\" active=true") && game.out(7).contains("cycling-button \"24 FPS\""), game.out(7));
        assertTrue(game.out(7).contains("button \"Ready\" active=false"), game.out(7));
        Path cache = dir.resolve("intros/.cache/big/P480");
        assertTrue(Files.isRegularFile(cache.resolve("loop/2.jpg")));
        String config = Files.readString(dir.resolve("config/reimagined-intro.json"));
        assertTrue(config.contains("\"videoResolution\": \"P480\"") && config.contains("\"videoFps\": \"FPS_24\""), config);

        // Playback reads the cached frames: marked white here, they show white.
        for (int i = 1; i <= 8; i++) {
            assertTrue(Files.isRegularFile(cache.resolve("intro/" + i + ".jpg")));
            // The cached intro frames are overwritten in white at 853x480, that is 1280 × 480 /
            // 720 = 853.3 wide, so white on screen can only come from the cache.
            Packs.image(cache.resolve("intro/" + i + ".jpg"), 853, 480, 0xFFFFFF);
        }
        // Blocks: 4 the frame 200 ms into the F6 replay, 7 ✕ and 8 the options screen after it.
        game = Game.play(dir, null, "wait 3600", "key F6", "wait 200", "tex reimagined-intro:active_frame", "key ESC", "key F7",
                "click ✕", "screen");
        assertTrue(game.out(4).contains("tex reimagined-intro:active_frame 853x480") && game.out(4).contains("center=#FFFFFFFF"), game.out(4));

        assertFalse(Files.exists(dir.resolve("intros/.cache")));
        assertTrue(game.out(8).contains("cycling-button \"Max\" active=true") && game.out(8).contains("button \"Apply\" active=false"), game.out(8));
        config = Files.readString(dir.resolve("config/reimagined-intro.json"));
        assertTrue(config.contains("\"videoResolution\": \"ORIGINAL\"") && config.contains("\"videoFps\": \"ORIGINAL\""), config);
    }
}
