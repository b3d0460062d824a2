/*
 * Builds the mod's options screen: a logo sized to the window, a two-column grid of toggles and
 * buttons, a row of video quality controls and a Done button. Layout and each control's enabled
 * state are worked out from the active pack whenever method_25426 runs. The chosen resolution and
 * frame rate stay pending in selectedResolution and selectedFps until applyVideoSettings writes
 * them to ModConfig and starts cache preparation. refreshCacheControls rechecks cache state on
 * every forced call and otherwise at most once per CACHE_POLL_MS. Leaving through Done or Manage
 * Intro Packs applies and saves first.
 */
package valnonia.reimaginedintro.client.config;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5676;
import net.minecraft.class_7919;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.FrameStreamer;
import valnonia.reimaginedintro.client.ModKeybinds;
import valnonia.reimaginedintro.client.pack.FrameCacheManager;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;
import valnonia.reimaginedintro.client.pack.gui.IntroPackSelectionScreen;

public class ModConfigScreen extends class_437 {

    private static final class_2960 LOGO_TEXTURE = ReimaginedIntro.id("textures/gui/logo.png");
    /**
     * Width-to-height ratio of the logo. For example, 318 / 4.096 rounds to 78, which matches the
     * default logoWidth and logoHeight.
     */
    private static final float LOGO_ASPECT = 4.096F;
    private static final long CACHE_POLL_MS = 250L;
    private static final int COL_WIDTH = 156;
    private static final int COL_GAP = 6;
    /**
     * Vertical step between grid rows. The cache row sits 8 px below the third step and is 20 px
     * tall, so the grid spans 3 × 24 + 8 + 20 = 100, the gridHeight used in layout.
     */
    private static final int ROW_STEP = 24;

    private final class_437 parent;

    private class_5676<VideoResolution> resolutionButton;
    private class_5676<VideoFps>        fpsButton;
    private class_4185                  clearCacheButton;
    private class_4185                  cacheNowButton;

    /**
     * Pending picks not yet committed to config. A null value makes the next layout re-read the
     * saved value.
     */
    private VideoResolution selectedResolution;
    private VideoFps        selectedFps;

    private long lastCachePollMs;

    private int logoX;
    /**
     * Starting values only; method_25426 recomputes all four logo fields before anything is drawn.
     */
    private int logoY = 16;
    private int logoWidth = 318;
    private int logoHeight = 78;

    public ModConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Reimagined Intro Options"));
        this.parent = parent;
        this.selectedResolution = ModConfig.get().getVideoResolution();
        this.selectedFps        = ModConfig.get().getVideoFps();
    }

    @Override
    protected void method_25426() {
        // Both columns together span 318 px: 156 + 6 + 156. rightX is therefore leftX + 162.
        int centerX = this.field_22789 / 2;
        int totalWidth = 318;
        int leftX  = centerX - (totalWidth / 2);
        int rightX = leftX + COL_WIDTH + COL_GAP;

        // The Done button sits 28 px above the bottom edge but never above y 176. For a height of
        // 240, doneY = max(176, 212) = 212.
        int doneY = Math.max(176, this.field_22790 - 28);
        // The gap grows with screen height. For 240 it is (40 / 8) + 10 = 15, and it is kept
        // within 8..18.
        int logoGap = Math.clamp((this.field_22790 - 200) / 8 + 10, 8, 18);
        int gridHeight = 100;
        // Logo height is capped by the space above the grid. For width 427 and height 240:
        // maxLogoWidth = 318, heightFromWidth = 78, available = 212 − 16 − 15 − 100 = 81, so
        // logoHeight = 78 and logoWidth = min(318, 319) = 318. At height 200 the cap is 50 px and
        // the width shrinks to 205.
        int availableLogoHeight = Math.max(24, doneY - 16 - logoGap - gridHeight);
        int maxLogoWidth = Math.max(120, Math.min(totalWidth, this.field_22789 - 24));
        int heightFromWidth = Math.round(maxLogoWidth / LOGO_ASPECT);
        this.logoHeight = Math.min(heightFromWidth, availableLogoHeight);
        this.logoWidth = Math.min(maxLogoWidth, Math.round(this.logoHeight * LOGO_ASPECT));
        this.logoX = centerX - this.logoWidth / 2;

        int totalContentHeight = this.logoHeight + logoGap + gridHeight;
        // Centers logo and grid above the Done button. In the 240 example, (212 − 193) / 2 = 9
        // gives logoY = 9 and startY = 9 + 78 + 15 = 102.
        this.logoY = Math.max(8, (doneY - totalContentHeight) / 2);
        int startY = this.logoY + this.logoHeight + logoGap;

        IntroPack activePack = IntroPackManager.getActivePack();
        // A pack counts as having an intro or a loop only when it is flagged and has at least one
        // frame. hasAudio also requires an intro.
        boolean hasIntro = activePack != null
                && activePack.hasIntro()
                && activePack.getIntroFrameCount() > 0;
        boolean hasLoop  = activePack != null
                && activePack.hasLoop()
                && activePack.getLoopFrameCount() > 0;
        boolean hasAudio = hasIntro && activePack.hasAudio();
        boolean hasFrames = hasIntro || hasLoop;

        // Falls back to 30 when no pack is active, and this value decides which frame rates are
        // offered.
        int srcFps = activePack != null ? activePack.getFps() : 30;

        List<VideoResolution> availableResolutions =
                FrameCacheManager.getAvailableResolutions(activePack);

        if (this.selectedResolution == null) {
            this.selectedResolution = ModConfig.get().getVideoResolution();
        }
        // If the saved choice is not offered for this pack, the screen shows ORIGINAL instead. The
        // config changes only if that choice is later applied.
        if (!availableResolutions.contains(this.selectedResolution)) {
            this.selectedResolution = VideoResolution.ORIGINAL;
        }

        List<VideoFps> availableFps = VideoFps.getAvailableFps(srcFps, hasFrames);
        if (this.selectedFps == null) {
            this.selectedFps = ModConfig.get().getVideoFps();
        }
        if (!availableFps.contains(this.selectedFps)) {
            this.selectedFps = VideoFps.ORIGINAL;
        }

        // Startup Intro
        class_5676<Boolean> introButton = this.method_37063(
                class_5676.method_32607(class_2561.method_43470("§aYes"), class_2561.method_43470("§cNo"))
                        .method_32619(hasIntro && ModConfig.get().enableIntro)
                        .method_32618(val -> class_7919.method_47407(class_2561.method_43470(hasIntro
                                ? "Play the intro video when Minecraft launches"
                                : "The active pack does not include a startup intro")))
                        .method_32617(leftX, startY, COL_WIDTH, 20, class_2561.method_43470("Startup Intro"), (btn, val) -> {
                            // Both the starting value and this callback depend on hasIntro, so for
                            // a pack without an intro the toggle shows No and the stored setting
                            // is left as it was.
                            if (hasIntro) ModConfig.get().enableIntro = val;
                        }));
        // field_22763 follows hasIntro, matching the guard in the callback.
        introButton.field_22763 = hasIntro;

        // Title Screen Animation
        class_5676<Boolean> titleScreenButton = this.method_37063(
                class_5676.method_32607(class_2561.method_43470("§6Animated"), class_2561.method_43470("§7Static"))
                        .method_32619(hasLoop && ModConfig.get().enableTitleScreenLoop)
                        .method_32618(val -> class_7919.method_47407(class_2561.method_43470(hasLoop
                                ? "Use animated loop frames instead of the panorama on the Title Screen"
                                : "The active pack does not include an animated Title Screen loop")))
                        .method_32617(rightX, startY, COL_WIDTH, 20, class_2561.method_43470("Title Screen"), (btn, val) -> {
                            if (hasLoop) ModConfig.get().enableTitleScreenLoop = val;
                        }));
        // The same pattern as the intro toggle, keyed on hasLoop instead.
        titleScreenButton.field_22763 = hasLoop;

        // Skip Prompt
        class_5676<Boolean> skipPromptButton = this.method_37063(
                class_5676.method_32607(class_2561.method_43470("§aYes"), class_2561.method_43470("§cNo"))
                        .method_32619(hasIntro && ModConfig.get().showSkipPrompt)
                        .method_32618(val -> class_7919.method_47407(class_2561.method_43470(hasIntro
                                ? "Show \"ESC to skip\" prompt during the startup intro"
                                : "The active pack does not include a startup intro")))
                        .method_32617(leftX, startY + ROW_STEP, COL_WIDTH, 20, class_2561.method_43470("Skip Prompt"),
                                (btn, val) -> { if (hasIntro) ModConfig.get().showSkipPrompt = val; }));
        // Also keyed on hasIntro, since the prompt only appears during the intro.
        skipPromptButton.field_22763 = hasIntro;

        // Options Button
        this.method_37063(class_5676.method_32607(class_2561.method_43470("§aShown"), class_2561.method_43470("§cHidden"))
                .method_32619(ModConfig.get().showOptionsButton)
                .method_32618(val -> class_7919.method_47407(class_2561.method_43470(ModKeybinds.OPEN_OPTIONS.method_1415()
                        ? "Show or hide the \"Reimagined Intro...\" button in Minecraft's Options menu.\n§8§lTip:§r§8 You can bind a key in Controls to open this from the Title Screen."
                        : "Show or hide the \"Reimagined Intro...\" button in Minecraft's Options menu.\n§8§lTip:§r§8 You can still press " + ModKeybinds.getOpenOptionsKeyDisplay().getString() + " on the Title Screen.")))
                .method_32617(rightX, startY + ROW_STEP, COL_WIDTH, 20, class_2561.method_43470("Options Button"),
                        (btn, val) -> ModConfig.get().showOptionsButton = val));

        // Intro Volume
        var volumeSlider = this.method_37063(new class_357(leftX, startY + ROW_STEP * 2, COL_WIDTH, 20, class_2561.method_43473(), hasAudio ? ModConfig.get().introVolume : 0.0) {
            { method_25346(); }
            // Without audio the label reads No Audio. Otherwise the 0..1 value is shown as a
            // percent, for example 0.735 → 74%. The initializer block calls this once so the label
            // shows the starting value.
            @Override
            protected void method_25346() {
                if (!hasAudio) { this.method_25355(class_2561.method_43470("Intro Volume: No Audio")); return; }
                int pct = (int) Math.round(field_22753 * 100.0);
                this.method_25355(class_2561.method_43470("Intro Volume: " + pct + "%"));
            }
            // Writes back only when audio exists. Combined with the 0.0 starting value, this keeps
            // the saved volume untouched for packs without audio.
            @Override
            protected void method_25344() { if (hasAudio) ModConfig.get().introVolume = (float) field_22753; }
        });
        volumeSlider.field_22763 = hasAudio;
        // The tooltip checks for a missing intro before missing audio, because hasAudio is always
        // false without an intro.
        volumeSlider.method_47400(class_7919.method_47407(class_2561.method_43470(
                !hasIntro  ? "This pack has no startup intro" :
                        !hasAudio  ? "This pack has no audio" :
                                "Adjust intro volume")));

        // Manage Intro Packs
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Manage Intro Packs..."), b -> {
            // Commits and saves before leaving, then clears both picks so the lines above re-read
            // them from config when this screen is laid out again.
            applyVideoSettings();
            ModConfig.save();
            this.selectedResolution = null;
            this.selectedFps = null;
            // When this screen was opened from the pack selection screen, it returns to that
            // screen; otherwise it opens a new one with this screen as its parent.
            if (this.parent instanceof IntroPackSelectionScreen) {
                class_310.method_1551().method_1507(this.parent);
            } else {
                class_310.method_1551().method_1507(
                        new IntroPackSelectionScreen(this));
            }
        }).method_46434(rightX, startY + ROW_STEP * 2, COL_WIDTH, 20).method_46431());

        // The extra 8 px sets the quality row apart from the toggle grid.
        int cacheRowY = startY + ROW_STEP * 3 + 8;

        int resWidth = 104;
        int fpsWidth = 104;
        int applyWidth = 78;
        int clearWidth = 20;
        int rowGap = 4;

        // 104 + 4 + 104 + 4 + 78 + 4 + 20 = 318, so the row ends at the same x as the right
        // column.
        int fpsX = leftX + resWidth + rowGap;
        int applyX = fpsX + fpsWidth + rowGap;
        int clearX = applyX + applyWidth + rowGap;

        // A single available resolution means there is nothing to choose, so the button is
        // switched off and its tooltip changes.
        boolean hasResOptions = availableResolutions.size() > 1;
        this.resolutionButton = this.method_37063(
                class_5676.<VideoResolution>method_32606(res -> class_2561.method_43470(res.getLabel()))
                        .method_32620(availableResolutions)
                        .method_32619(this.selectedResolution)
                        .method_32616()
                        .method_32618(val -> class_7919.method_47407(class_2561.method_43470(hasResOptions
                                ? "Lower resolution to reduce lag"
                                : "This pack is already 480p or lower")))
                        .method_32617(leftX, cacheRowY, resWidth, 20, class_2561.method_43470("Resolution"), (btn, val) -> {
                            // Changing the value only updates the pending pick and forces a
                            // refresh. Nothing is written to config until Apply, Manage or Done.
                            this.selectedResolution = val;
                            refreshCacheControls(true);
                        }));
        this.resolutionButton.field_22763 = hasResOptions;

        boolean hasFpsOptions = availableFps.size() > 1;
        this.fpsButton = this.method_37063(
                class_5676.<VideoFps>method_32606(fps -> class_2561.method_43470(fps.getLabel()))
                        .method_32620(availableFps)
                        .method_32619(this.selectedFps)
                        .method_32616()
                        .method_32618(val -> class_7919.method_47407(class_2561.method_43470(hasFpsOptions
                                ? "Lower frame rate to improve performance"
                                : "This pack is already 15 FPS or lower")))
                        .method_32617(fpsX, cacheRowY, fpsWidth, 20, class_2561.method_43470("FPS"), (btn, val) -> {
                            this.selectedFps = val;
                            refreshCacheControls(true);
                        }));
        this.fpsButton.field_22763 = hasFpsOptions;

        this.cacheNowButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Apply"), b -> {
                    // Saves right after applying so the new quality survives a restart. The forced
                    // refresh then shows progress or Ready without waiting for the poll interval.
                    applyVideoSettings();
                    ModConfig.save();
                    refreshCacheControls(true);
                })
                        .method_46434(applyX, cacheRowY, applyWidth, 20)
                        .method_46436(class_7919.method_47407(class_2561.method_43470("Prepare the video at the selected quality")))
                        .method_46431());

        this.clearCacheButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("§c✕"), b -> {
                    // Resets everything to ORIGINAL in four places (pending picks, both buttons,
                    // config on disk and the frame streamer), so no stale quality is left
                    // anywhere.
                    FrameCacheManager.clearAllCache();
                    this.selectedResolution = VideoResolution.ORIGINAL;
                    this.selectedFps = VideoFps.ORIGINAL;
                    if (resolutionButton != null) resolutionButton.method_32605(VideoResolution.ORIGINAL);
                    if (fpsButton != null) fpsButton.method_32605(VideoFps.ORIGINAL);
                    ModConfig.get().setVideoResolution(VideoResolution.ORIGINAL);
                    ModConfig.get().setVideoFps(VideoFps.ORIGINAL);
                    ModConfig.save();
                    FrameStreamer.cleanup();
                    refreshCacheControls(true);
                })
                        .method_46434(clearX, cacheRowY, clearWidth, 20)
                        .method_46436(class_7919.method_47407(class_2561.method_43470("Reset quality to Max and clear saved files")))
                        .method_46431());

        // Done Button
        this.method_37063(
                class_4185.method_46430(class_5244.field_24334, b -> this.method_25419())
                        .method_46434(centerX - 100, doneY, 200, 20)
                        .method_46431());

        // Forced so the Apply and clear buttons show correct states on the first frame after
        // layout.
        this.refreshCacheControls(true);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Non-forced, so the cache state is rechecked at most every CACHE_POLL_MS while the screen
        // stays open.
        this.refreshCacheControls(false);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        // Blending is switched on only for the logo, whose texture is stretched to logoWidth ×
        // logoHeight by passing those values as both draw size and texture size.
        RenderSystem.enableBlend();
        guiGraphics.method_25290(LOGO_TEXTURE, logoX, logoY, 0.0F, 0.0F, logoWidth, logoHeight, logoWidth, logoHeight);
        RenderSystem.disableBlend();
    }

    @Override
    public void method_25419() {
        // Done routes here, so closing always commits and saves the pending video settings before
        // returning to the parent.
        applyVideoSettings();
        ModConfig.save();
        class_310.method_1551().method_1507(this.parent);
    }

    /**
     * Clamps the pending picks to what the active pack supports, stores the clamped values back in
     * the screen, and writes them to config only where they differ. Without any intro or loop
     * frames, the frame rate is forced to ORIGINAL.
     */
    private void applyVideoSettings() {
        IntroPack active = IntroPackManager.getActivePack();
        boolean hasFrames = active != null
                && ((active.hasIntro() && active.getIntroFrameCount() > 0)
                || (active.hasLoop() && active.getLoopFrameCount() > 0));
        int srcFps = active != null ? active.getFps() : 30;

        VideoResolution targetRes = FrameCacheManager.clampResolutionForPack(active,
                this.selectedResolution != null ? this.selectedResolution : VideoResolution.ORIGINAL);
        this.selectedResolution = targetRes;

        VideoFps rawFps = this.selectedFps != null ? this.selectedFps : VideoFps.ORIGINAL;
        VideoFps targetFps = hasFrames ? rawFps.clampToSourceFps(srcFps) : VideoFps.ORIGINAL;
        this.selectedFps = targetFps;

        boolean cleanupNeeded = false;
        if (ModConfig.get().getVideoResolution() != targetRes) {
            ModConfig.get().setVideoResolution(targetRes);
            cleanupNeeded = true;
        }
        if (ModConfig.get().getVideoFps() != targetFps) {
            ModConfig.get().setVideoFps(targetFps);
            cleanupNeeded = true;
        }
        // The streamer is cleaned up only when resolution or frame rate actually changed, so
        // applying an unchanged setting does not reset it.
        if (cleanupNeeded) FrameStreamer.cleanup();

        // ORIGINAL needs no prepared cache, so preparation starts only for a reduced resolution
        // with a pack active.
        if (targetRes != VideoResolution.ORIGINAL && active != null) {
            FrameCacheManager.prepareCacheAsync(active, targetRes, null);
        }
    }

    private void refreshCacheControls(boolean force) {
        long now = System.currentTimeMillis();
        // Forced calls always run. Otherwise, a call at 1100 ms after one at 1000 ms returns early
        // (100 < 250), and one at 1260 ms proceeds.
        if (!force && now - this.lastCachePollMs < CACHE_POLL_MS) return;
        this.lastCachePollMs = now;

        boolean hasCachedFiles = FrameCacheManager.getTotalCacheBytes() > 0L;

        VideoResolution targetRes = this.selectedResolution != null ? this.selectedResolution : VideoResolution.ORIGINAL;
        VideoFps targetFps = this.selectedFps != null ? this.selectedFps : VideoFps.ORIGINAL;
        VideoResolution activeConfigRes = ModConfig.get().getVideoResolution();
        VideoFps activeConfigFps = ModConfig.get().getVideoFps();

        if (this.clearCacheButton != null) {
            // The clear button stays available while there is anything to reset: cached bytes on
            // disk, or a non-ORIGINAL pick or saved value for either setting.
            this.clearCacheButton.field_22763 =
                    hasCachedFiles
                            || targetRes != VideoResolution.ORIGINAL
                            || activeConfigRes != VideoResolution.ORIGINAL
                            || targetFps != VideoFps.ORIGINAL
                            || activeConfigFps != VideoFps.ORIGINAL;
        }

        if (this.cacheNowButton != null) {
            IntroPack active = IntroPackManager.getActivePack();

            // At ORIGINAL, or with no pack, there is nothing to prepare, so Apply is shown but
            // disabled. This early return is safe because Apply is the last control handled.
            if (targetRes == VideoResolution.ORIGINAL || active == null) {
                this.cacheNowButton.method_25355(class_2561.method_43470("Apply"));
                this.cacheNowButton.field_22763 = false;
                return;
            }

            FrameCacheManager.CacheProgress progress = FrameCacheManager.getProgress(active, targetRes);
            // Order matters here. A running job shows its percent, a finished cache shows Ready,
            // and only otherwise is Apply enabled. In both of the first two cases the button stays
            // disabled to avoid starting the same work twice.
            if (progress != null && progress.status == FrameCacheManager.Status.GENERATING) {
                this.cacheNowButton.method_25355(class_2561.method_43470("§e" + progress.getPercent() + "%"));
                this.cacheNowButton.field_22763 = false;
            } else if (FrameCacheManager.isCacheReady(active, targetRes)) {
                this.cacheNowButton.method_25355(class_2561.method_43470("§aReady"));
                this.cacheNowButton.field_22763 = false;
            } else {
                this.cacheNowButton.method_25355(class_2561.method_43470("Apply"));
                this.cacheNowButton.field_22763 = true;
            }
        }
    }
}
