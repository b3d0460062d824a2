/*
 * Plays a single session with an intro-enabled pack and checks start-up, the intro, the title
 * screen and the hot keys. Each test reads different output blocks of that one shared run rather
 * than starting its own game. Commands are spaced by waits, so the blocks capture the intro at set
 * times after start: a draw at 0.4 s, a draw, frame and sound at 1.5 s, and another draw and frame
 * at 3.5 s. Then come Esc, the title screen, and the F7, F8 and F6 keys.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start-up, the intro, the title-screen loop and the hot keys, played with a full pack. */
class IntroTest {
    /**
     * Shared by every test in the class; written once in play() before any test runs.
     */
    private static Game game;

    /**
     * Static so JUnit runs it once per class, with its own temp game folder.
     */
    @BeforeAll
    static void play(@TempDir Path dir) throws Exception {
        // 8 intro frames at 2 fps: 4 s.
        Packs.pack(dir.resolve("intros"), "alpha", 2, 8, 3, true);
        // beta is installed but not named in the config, so the frames seen must come from alpha.
        Packs.pack(dir.resolve("intros"), "beta", 2, 2, 0, false);
        Packs.config(dir, "{\"activePack\": \"alpha\"}");
        // Block indices used below: 2 loading draw, 5 and 9 intro frames, 6 intro sound, 10 Esc,
        // 12 and 13 title draw and frame, 14 sound after Esc, 15 to 18 F7/Esc/F8/Esc, 19 F6, 21
        // replay sound.
        game = Game.play(dir, null,
                "wait 400", "draw", "wait 1100", "draw", "tex reimagined-intro:active_frame", "sound",
                "wait 2000", "draw", "tex reimagined-intro:active_frame", "key ESC", "wait 300", "draw",
                "tex reimagined-intro:active_frame", "sound", "key F7", "key ESC", "key F8", "key ESC", "key F6",
                "wait 300", "sound");
    }

    /**
     * Returns the first "center=#..." colour in a tex block and fails the test if the block has
     * none.
     */
    static String frameColor(String tex) {
        Matcher m = Pattern.compile("center=(#\\w+)").matcher(tex);
        assertTrue(m.find(), tex);
        return m.group(1);
    }

    @Test
    void startRunsTheEntrypointAppliesTheMixinsAndRestoresTheSavedPack() throws Exception {
        String start = game.out(0);
        assertTrue(start.contains("entrypoint client valnonia.reimaginedintro.fabric.FabricReimaginedIntroClient"), start);
        // Seven mixin lines must be printed; a changed mixin count in the config breaks this.
        assertEquals(7, start.lines().filter(l -> l.startsWith("mixin reimagined-intro.mixins.json:")).count(), start);
        assertTrue(start.contains("key-mapping \"Replay Intro\" F6 in \"Reimagined Intro\""), start);
        assertTrue(start.contains("key-mapping \"Open Intro Options\" F7"), start);
        assertTrue(start.contains("key-mapping \"Open Intro Packs\" F8"), start);
        // The saved pack, not the default one (black frames), plays.
        assertTrue(Packs.hex(Packs.INTRO[0]).equals(frameColor(game.out(5))) || Packs.hex(Packs.INTRO[1]).equals(frameColor(game.out(5))));
    }

    @Test
    void introHidesTheLogoPlaysFramesAndAudioAndEscSkipsToTheTitleScreen() throws Exception {
        // At 400 ms the loading screen still draws, with a border but without the mojangstudios
        // logo.
        String loading = game.out(2);
        assertTrue(loading.contains("border "), loading);
        assertFalse(loading.contains("mojangstudios"), loading);
        assertTrue(game.from(3).matches("(?s).*screen IntroScreen.*overlay none.*ESC to skip.*"), game.from(3));
        assertFalse(game.out(4).contains("ESC to skip"), game.out(4));
        // Packs.audio() is the mod's own Ogg plus 7 bytes, so a matching length proves the pack's
        // audio was supplied.
        assertTrue(game.out(6).contains("from=supplied_stream bytes=" + Packs.audio().length), game.out(6));
        assertTrue(game.out(8).contains("text \"ESC to skip\""), game.out(8));
        // The frames 2 s apart must differ, so playback advanced.
        assertNotEquals(frameColor(game.out(5)), frameColor(game.out(9)));
        assertTrue(game.out(10).contains("screen class_442"), game.out(10));
        assertTrue(game.out(14).contains("sound none"), game.out(14));
    }

    @Test
    void titleScreenLoopReplacesThePanoramaAndHidesLogoSplashVersionAndCopyright() {
        String title = game.out(12);
        assertTrue(title.contains("texture reimagined-intro:active_frame at 0,0 854x480"), title);
        for (String hidden : new String[] {"panorama-face", "minecraft.png", "Stand-in splash!", "Minecraft 1.21.1", "Copyright"}) {
            assertFalse(title.contains(hidden), hidden + " in " + title);
        }
        // The loop frame is accepted at either of these two sizes.
        assertTrue(game.out(13).contains("32x18") || game.out(13).contains("64x36"), game.out(13));
        String color = frameColor(game.out(13));
        assertTrue(color.equals(Packs.hex(Packs.LOOP[0])) || color.equals(Packs.hex(Packs.LOOP[1])) || color.equals(Packs.hex(Packs.LOOP[2])), color);
    }

    @Test
    void hotKeysOnTheTitleScreenOpenOptionsPacksAndReplayTheIntro() {
        // F7, F8 and F6 are tested on the title screen, each after Esc has closed the screen
        // before.
        assertTrue(game.out(15).contains("screen ModConfigScreen"), game.out(15));
        assertTrue(game.out(16).contains("screen class_442"), game.out(16));
        assertTrue(game.out(17).contains("screen IntroPackSelectionScreen"), game.out(17));
        assertTrue(game.out(19).contains("screen IntroScreen"), game.out(19));
        assertTrue(game.out(21).contains("from=supplied_stream"), game.out(21));
    }
}
