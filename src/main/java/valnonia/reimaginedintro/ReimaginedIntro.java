package valnonia.reimaginedintro;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

import valnonia.reimaginedintro.client.migration.LegacyMigrationHandler;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReimaginedIntro {

    public static final String MOD_ID = "reimagined-intro";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Single custom intro sound used for the intro cinematic.
    public static final class_2960 INTRO_SOUND_ID = id("intro");
    /**
     * Sound event built from INTRO_SOUND_ID; IntroSoundController plays the intro by that same id.
     */
    public static final class_3414 INTRO_SOUND_EVENT = class_3414.method_47908(INTRO_SOUND_ID);

    /**
     * Runs legacy migration checks and initializes the intro pack manager.
     */
    public static void init() {
        LegacyMigrationHandler.checkAndPrompt();
        IntroPackManager.init();
    }

    public static class_2960 id(String path) {
        // Every id of this mod shares the MOD_ID namespace, so id("intro") and id("active_frame")
        // differ only in path.
        return class_2960.method_60655(MOD_ID, path);
    }
}
