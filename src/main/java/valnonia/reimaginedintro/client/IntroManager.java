/*
 * Holds the intro's playback state in static fields: start time, whether the intro has played or
 * been skipped, a screen to return to, and a one-shot flag for a fade. startIntro records the
 * start time and starts frame streaming and the sound, and getElapsedMs measures time from that
 * start. skip and onIntroFinished both move the start time back by the intro's length, so elapsed
 * time lands on the loop phase. Both then show the last intro frame and open either the saved
 * screen or a new class_442. resetForReplay clears the state and runs startIntro again.
 */
package valnonia.reimaginedintro.client;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

public class IntroManager {

    /**
     * -1 means not started. The field is volatile because isStarted and getElapsedMs read it
     * without a lock.
     */
    private static volatile long startTimeMs = -1;
    private static boolean hasPlayed = false;
    private static boolean skipped = false;
    /**
     * Set when leaving for a new class_442, and read only once through consumeFadeFromIntro.
     */
    private static boolean pendingFadeFromIntro = false;
    private static class_437 returnScreen = null;

    public static synchronized void setReturnScreen(class_437 screen) {
        returnScreen = screen;
    }

    public static class_437 getReturnScreen() {
        return returnScreen;
    }

    /**
     * It acts only while not started, so repeated calls from IntroScreen do not restart the clock.
     * A pack without an intro is marked as played and skipped, and the saved return screen, if
     * there is one, is opened at once.
     */
    public static synchronized void startIntro() {
        if (startTimeMs == -1) {
            // Check if active pack has intro
            IntroPack activePack = IntroPackManager.getActivePack();
            if (activePack == null || !activePack.hasIntro()) {
                ReimaginedIntro.LOGGER.info("[ReimaginedIntro] Active pack has no intro animation. Skipping directly to TitleScreen.");
                hasPlayed = true;
                skipped = true;
                if (returnScreen != null) {
                    class_437 back = returnScreen;
                    returnScreen = null;
                    class_310.method_1551().method_1507(back);
                }
                return;
            }

            ReimaginedIntro.LOGGER.info("[ReimaginedIntro] Starting intro sequence for pack: " + activePack.getName());
            pendingFadeFromIntro = false;
            startTimeMs = System.currentTimeMillis();
            FrameStreamer.init();
            IntroSoundController.play();
        }
    }

    public static long getElapsedMs() {
        if (startTimeMs == -1) {
            // Asked before the intro started, it sets the clock back by the intro's length, so
            // elapsed time begins at the intro's end: with an 8000 ms intro it reads 8000 at once.
            startTimeMs = System.currentTimeMillis() - FrameStreamer.getIntroTotalDurationMs();
            FrameStreamer.init();
        }
        return System.currentTimeMillis() - startTimeMs;
    }

    public static boolean isIntroComplete() {
        IntroPack activePack = IntroPackManager.getActivePack();
        if (activePack == null || !activePack.hasIntro()) {
            return true;
        }
        // A skipped intro counts as complete, and so does one whose elapsed time has reached the
        // intro's length.
        return skipped || (startTimeMs != -1 && getElapsedMs() >= FrameStreamer.getIntroTotalDurationMs());
    }

    public static boolean isStarted() {
        return startTimeMs != -1;
    }

    public static boolean hasPlayed() {
        return hasPlayed;
    }

    public static void setHasPlayed(boolean played) {
        IntroManager.hasPlayed = played;
    }

    public static void skip() {
        // The skipped flag makes repeated skip requests do nothing.
        if (!skipped) {
            ReimaginedIntro.LOGGER.info("[ReimaginedIntro] Intro skipped by user.");
            skipped = true;
            IntroSoundController.stop();
            startTimeMs = System.currentTimeMillis() - FrameStreamer.getIntroTotalDurationMs();
            hasPlayed = true;
            FrameStreamer.warmupLoop();
            FrameStreamer.loadLastIntroFrame();
            if (returnScreen != null) {
                class_437 back = returnScreen;
                returnScreen = null;
                class_310.method_1551().method_1507(back);
            } else {
                pendingFadeFromIntro = true;
                class_310.method_1551().method_1507(new class_442(true));
            }
        }
    }

    public static void onIntroFinished() {
        ReimaginedIntro.LOGGER.info("[ReimaginedIntro] Intro finished naturally.");
        hasPlayed = true;
        startTimeMs = System.currentTimeMillis() - FrameStreamer.getIntroTotalDurationMs();
        FrameStreamer.loadLastIntroFrame();
        if (returnScreen != null) {
            class_437 back = returnScreen;
            returnScreen = null;
            class_310.method_1551().method_1507(back);
        } else {
            pendingFadeFromIntro = true;
            class_310.method_1551().method_1507(new class_442(true));
        }
    }

    /**
     * Returns the flag and clears it, so only the first caller sees true.
     */
    public static synchronized boolean consumeFadeFromIntro() {
        boolean result = pendingFadeFromIntro;
        pendingFadeFromIntro = false;
        return result;
    }

    public static void resetForReplay() {
        IntroPack activePack = IntroPackManager.getActivePack();
        // A pack without an intro has nothing to replay, so the state is left as it is.
        if (activePack == null || !activePack.hasIntro()) {
            return;
        }

        ReimaginedIntro.LOGGER.info("[ReimaginedIntro] Replaying intro for pack: " + activePack.getName());
        IntroSoundController.stop();
        // Start time must be -1 here, or startIntro's guard would return without restarting.
        startTimeMs = -1;
        skipped = false;
        hasPlayed = false;
        startIntro();
    }
}
