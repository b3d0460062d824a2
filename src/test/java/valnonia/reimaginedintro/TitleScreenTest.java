/*
 * Lets the intro run to its end with the title loop turned off, then checks the fade, the pack's
 * panorama faces and overlay, and the intro sound. One shared session is read by several tests. A
 * separate test plays two more games, one with the intro disabled and one with a pack that has no
 * intro frames.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The intro's natural end and the title screen with its loop turned off: panorama and sound. */
class TitleScreenTest {
    /**
     * Prefix of the command that prints one vanilla panorama face; the face number and .png are
     * appended.
     */
    private static final String FACE = "tex minecraft:textures/gui/title/background/panorama_";
    private static Game game;

    @BeforeAll
    static void play(@TempDir Path dir) throws Exception {
        // 4 intro frames at 4 fps: 1 s.
        Packs.pack(dir.resolve("intros"), "alpha", 4, 4, 3, true);
        Packs.config(dir, "{\"activePack\": \"alpha\", \"enableTitleScreenLoop\": false}");
        // Blocks: 2 to 10 are draws 300 ms apart around the end, 12 the title draw, 13 and 14
        // faces 0 and 5, 15 sound, 16 Esc, 17 sound after it.
        game = Game.play(dir, null, "wait 2300", "draw", "wait 300", "draw", "wait 300", "draw", "wait 300", "draw",
                "wait 300", "draw", "wait 1200", "draw", FACE + "0.png", FACE + "5.png", "sound", "key ESC", "sound");
    }

    @Test
    void introEndsByItselfAndFadesIntoTheTitleScreen() {
        String end = game.from(1);
        assertTrue(end.contains("screen class_442"), end);
        // The fade shows as the frame drawn with an alpha below 1 (0.xx) over the title screen.
        assertTrue(end.matches("(?s).*texture reimagined-intro:active_frame at 0,0 854x480 .* color=1.00,1.00,1.00,0\\.\\d\\d blend.*"), end);
    }

    @Test
    void panoramaFacesComeFromThePack() {
        assertTrue(game.out(12).contains("panorama-face minecraft:textures/gui/title/background/panorama_0.png"), game.out(12));
        // Packs.pack gives face i the colour 0x100000 × (i + 1): face 0 is 0x100000 and face 5 is
        // 0x600000.
        assertTrue(game.out(13).contains("8x8 filter=linear") && game.out(13).contains("center=" + Packs.hex(0x100000)), game.out(13));
        assertTrue(game.out(14).contains("center=" + Packs.hex(0x600000)), game.out(14));
    }

    @Test
    void panoramaOverlayComesFromThePack() {
        // 100x50 overlay covering 854x480: 960x480, centred.
        assertTrue(game.out(12).contains("texture reimagined-intro:active_panorama_overlay at -53,0 960x480 uv=0,0 region=100x50 of 100x50"), game.out(12));
        // The overlay is drawn from the mod's own texture id, not by the pack file's name.
        assertFalse(game.out(12).contains("panorama_overlay.png"), game.out(12));
    }

    @Test
    void escOnTheTitleScreenStopsTheIntroSound() {
        assertTrue(game.out(15).contains("sound reimagined-intro:intro") && game.out(15).contains("from=supplied_stream"), game.out(15));
        // The sound still plays on the title screen after the intro ends, and Esc there stops it.
        assertTrue(game.out(17).contains("sound none"), game.out(17));
    }

    @Test
    void withTheIntroTurnedOffOrAPackWithoutOneTheTitleScreenComesStraightAway(@TempDir Path off, @TempDir Path none) throws Exception {
        Packs.pack(off.resolve("intros"), "alpha", 4, 4, 0, false);
        Packs.config(off, "{\"activePack\": \"alpha\", \"enableIntro\": false}");
        Packs.pack(none.resolve("intros"), "loops", 4, 0, 3, false);
        Packs.config(none, "{\"activePack\": \"loops\"}");
        for (Path dir : new Path[] {off, none}) {
            // At 400 ms the normal loading logo shows, and class_442 follows with no IntroScreen.
            Game played = Game.play(dir, null, "wait 400", "draw", "wait 1400");
            assertTrue(played.out(2).contains("mojangstudios"), played.out(2));
            assertTrue(played.from(1).contains("screen class_442") && !played.from(1).contains("IntroScreen"), played.from(1));
        }
    }
}
