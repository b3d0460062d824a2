/*
 * Plays and stops the intro sound as one kept class_1109 instance, so it can ask the sound manager
 * whether that instance is still playing and stop it. play returns without starting a sound when
 * the pack has no audio, when the kept sound is still playing, or when the option volume or the
 * configured intro volume is zero or less.
 */
package valnonia.reimaginedintro.client;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

public class IntroSoundController {

    private static class_1109 currentSound = null;
    /**
     * Set by play and cleared only by stop; unlike isPlaying, it is not checked against the sound
     * manager.
     */
    private static boolean playingIntro = false;

    public static void play() {
        IntroPack pack = IntroPackManager.getActivePack();
        if (pack == null || !pack.hasAudio()) {
            return;
        }

        // This check stops a second call from layering another copy of the sound over the one
        // still playing.
        if (currentSound != null && class_310.method_1551().method_1483().method_4877(currentSound)) {
            return;
        }

        float masterVol = class_310.method_1551().field_1690.method_1630(class_3419.field_15250);
        if (masterVol <= 0f) {
            return;
        }

        float volume = ModConfig.get().introVolume;
        if (volume <= 0f) {
            return;
        }

        // The sound is built with the configured intro volume and a pitch of 1.0.
        currentSound = new class_1109(
                ReimaginedIntro.INTRO_SOUND_ID,
                class_3419.field_15250,
                volume,
                1.0f,
                class_5819.method_43047(),
                false,
                0,
                class_1113.class_1114.field_5478,
                0.0,
                0.0,
                0.0,
                true // relative: constant-volume surround
        );
        playingIntro = true;
        class_310.method_1551().method_1483().method_4873(currentSound);
    }

    public static boolean isPlaying() {
        return currentSound != null && class_310.method_1551().method_1483().method_4877(currentSound);
    }

    public static boolean isPlayingIntro() {
        return playingIntro;
    }

    public static void stop() {
        playingIntro = false;
        // After stopping, the reference is dropped, so a later play starts a new instance.
        if (currentSound != null) {
            class_310.method_1551().method_1483().method_4870(currentSound);
            currentSound = null;
        }
    }
}
