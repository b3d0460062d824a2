/*
 * Checks the Installed tab in one game session. Packs are built on disk, Game.play types a fixed
 * command list, and each assertion reads one command's output block or the files and settings left
 * behind. Because out(n) is the block printed by the n-th command, adding or removing a command
 * shifts every later index.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Installed tab: drop, search, select, preview and uninstall, with folder and zip packs. */
class InstalledPacksTest {
    @Test
    void installedPacksCanBeDroppedSearchedSelectedPreviewedAndUninstalled(@TempDir Path dir, @TempDir Path elsewhere) throws Exception {
        Path intros = dir.resolve("intros");
        Packs.pack(intros, "alpha", 2, 2, 0, true);
        Packs.zip(Packs.pack(elsewhere, "zippy", 2, 2, 0, false), intros.resolve("zippy.zip"));
        // Both dropped packs are built in the second temp folder, outside intros, so the drop has
        // to copy them in.
        Path zipDrop = Packs.zip(Packs.pack(elsewhere, "zipdrop", 2, 1, 0, false), elsewhere.resolve("zipdrop.zip"));
        Path folderDrop = Packs.pack(elsewhere, "folderdrop", 2, 1, 0, false);
        Packs.config(dir, "{\"activePack\": \"alpha\", \"enableIntro\": false}");

        // Blocks: 4 is the draw after the drop, 6 the screen after typing zippy, 8 after Select, 9
        // Preview, 11 the frame 300 ms in, 12 Esc, 14 after ✕, 15 Uninstall, 16 the final screen.
        Game game = Game.play(dir, null, "wait 3600", "key F8", "drop " + zipDrop + " " + folderDrop, "draw",
                "type zippy", "screen", "click Select", "screen", "click Preview", "wait 300",
                "tex reimagined-intro:active_frame", "key ESC", "click ✕", "screen", "click Uninstall", "screen");
        // Card titles come from the "Pack <id>" name that Packs.pack writes into pack.json.
        assertTrue(game.out(4).contains("text \"Pack zipdrop\"") && game.out(4).contains("text \"Pack folderdrop\""), game.out(4));
        assertTrue(Files.isRegularFile(intros.resolve("zipdrop.zip")) && Files.isRegularFile(intros.resolve("folderdrop/intro/1.png")));

        // The search leaves one card: its three buttons.
        assertEquals(3, game.out(6).lines().filter(l -> l.startsWith("    button")).count(), game.out(6));
        assertTrue(game.out(8).contains("button \"Active ✔\" active=false"), game.out(8));
        assertTrue(game.out(9).contains("screen IntroScreen"), game.out(9));
        // zippy has two intro frames at 2 fps, and either one is accepted.
        assertTrue(game.out(11).contains("center=" + Packs.hex(Packs.INTRO[0])) || game.out(11).contains("center=" + Packs.hex(Packs.INTRO[1])), game.out(11));
        assertTrue(game.out(12).contains("screen IntroPackSelectionScreen"), game.out(12));

        // ✕ only opens a confirmation naming the pack; the file stays until Uninstall is clicked.
        assertTrue(game.out(14).contains("screen class_410 \"Uninstall \"Pack zippy\"?\"") && game.out(14).contains("button \"Uninstall\""), game.out(14));
        assertTrue(game.out(15).contains("screen IntroPackSelectionScreen"), game.out(15));
        assertFalse(Files.exists(intros.resolve("zippy.zip")));
        assertFalse(game.out(16).contains("    button"), game.out(16));
        // zippy was made active at block 7, so removing it sets the active pack back to default.
        assertTrue(Files.readString(dir.resolve("config/reimagined-intro.json")).contains("\"activePack\": \"default\""));
    }
}
