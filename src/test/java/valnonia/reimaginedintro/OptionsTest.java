package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ways into the mod's screens, and its options saved and obeyed. */
class OptionsTest {
    // A closed port on this machine: the Online tab's catalog fetch fails at once.
    static final String NO_CATALOG = "http://127.0.0.1:9/catalog.json";

    @Test
    void optionsMenuButtonAndModMenuOpenThePackScreenOnTheOnlineTab(@TempDir Path dir) throws Exception {
        Packs.config(dir, "{\"enableIntro\": false}");
        // Blocks: 3 the options screen, 5 the pack screen from its button, 6 after Esc, 9 the pack
        // screen from mods, 11 to 13 F7, turning the button off and Done, 15 the options screen
        // again.
        Game game = Game.play(dir, NO_CATALOG, "wait 3600", "click Options...", "screen", "click Reimagined Intro...", "screen",
                "key ESC", "key ESC", "mods", "screen", "key ESC", "key F7", "click Options Button", "click Done",
                "click Options...", "screen");
        assertTrue(game.out(3).contains("button \"Reimagined Intro...\" active=true visible=true at 273,85 308x20"), game.out(3));
        for (int shown : new int[] {5, 9}) {
            assertTrue(game.out(shown).contains("screen IntroPackSelectionScreen"), game.out(shown));
            // The Online tab's own button is inactive while that tab is shown, and the other way
            // in gives the same result.
            assertTrue(game.out(shown).contains("button \"Online\" active=false"), game.out(shown));
            assertTrue(game.out(shown).contains("button \"+ URL\""), game.out(shown));
        }
        // Esc from the pack screen returns to the options screen it was opened from.
        assertTrue(game.out(6).contains("screen class_429"), game.out(6));
        // Turned off in the mod's options, the button is gone.
        assertTrue(game.out(15).contains("screen class_429"), game.out(15));
        assertFalse(game.out(15).contains("Reimagined Intro..."), game.out(15));
    }

    @Test
    void togglesAndVolumeAreSavedAndObeyed(@TempDir Path dir) throws Exception {
        // alpha has 8 intro frames at 2 fps, a 4 s intro, so the Esc at 2 s skips it mid-play.
        Packs.pack(dir.resolve("intros"), "alpha", 2, 8, 3, true);
        Packs.config(dir, "{\"activePack\": \"alpha\"}");
        // Blocks: 5 to 8 change the four options, 9 shows them, 11 F6 replay, 13 and 14 draw and
        // sound 1.8 s in, 17 the title screen after Esc.
        Game game = Game.play(dir, null, "wait 2000", "key ESC", "wait 200", "key F7", "click Startup Intro",
                "click Title Screen", "click Skip Prompt", "slide Intro Volume 0.25", "screen", "click Done", "key F6",
                "wait 1800", "draw", "sound", "key ESC", "wait 200", "draw");
        assertTrue(game.out(9).contains("\"Startup Intro: No\"") && game.out(9).contains("\"Title Screen: Static\"")
                && game.out(9).contains("\"Skip Prompt: No\"") && game.out(9).contains("\"Intro Volume: 25%\""), game.out(9));
        JsonObject saved = JsonParser.parseString(Files.readString(dir.resolve("config/reimagined-intro.json"))).getAsJsonObject();
        assertFalse(saved.get("enableIntro").getAsBoolean());
        assertFalse(saved.get("enableTitleScreenLoop").getAsBoolean());
        assertFalse(saved.get("showSkipPrompt").getAsBoolean());
        assertTrue(Math.abs(saved.get("introVolume").getAsFloat() - 0.25f) < 0.001f, saved.toString());

        // F6 still replays the intro with Startup Intro set to No.
        assertTrue(game.out(11).contains("screen IntroScreen"), game.out(11));
        assertFalse(game.out(13).contains("ESC to skip"), game.out(13));
        assertTrue(game.out(14).contains("volume=0.25"), game.out(14));
        assertTrue(game.out(17).contains("panorama-face") && game.out(17).contains("minecraft.png"), game.out(17));

        // A fresh run on the same folder reads the saved file: with the startup intro off,
        // class_442 comes without IntroScreen.
        Game restarted = Game.play(dir, null, "wait 1500");
        assertTrue(restarted.out(1).contains("screen class_442") && !restarted.out(1).contains("IntroScreen"), restarted.out(1));
    }
}
