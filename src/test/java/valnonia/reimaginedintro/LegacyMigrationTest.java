package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An intro from before packs, loose in intros/, becomes a pack at start. */
class LegacyMigrationTest {
    @Test
    void looseIntroBecomesTheLegacyPack(@TempDir Path dir) throws Exception {
        Path intros = dir.resolve("intros");
        Packs.image(intros.resolve("intro/1.png"), 64, 36, 0xFF0000);
        Packs.image(intros.resolve("loop/1.png"), 64, 36, 0x00FF00);
        Files.write(intros.resolve("intro.ogg"), Packs.audio());
        Packs.config(dir, "{\"enableIntro\": false}");

        Game game = Game.play(dir, null, "wait 3600", "key F8", "draw");
        assertTrue(Files.isRegularFile(intros.resolve("legacy/intro/1.png")) && Files.isRegularFile(intros.resolve("legacy/loop/1.png"))
                && Files.isRegularFile(intros.resolve("legacy/intro.ogg")));
        assertFalse(Files.exists(intros.resolve("intro")) || Files.exists(intros.resolve("intro.ogg")));
        assertTrue(Files.readString(intros.resolve("legacy/pack.json")).contains("Legacy Intro"));
        assertTrue(Files.readString(dir.resolve("game.log")).contains("legacy"));
        assertTrue(game.out(3).contains("text \"Legacy Intro\""), game.out(3));
    }
}
