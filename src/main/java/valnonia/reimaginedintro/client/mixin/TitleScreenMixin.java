/*
 * Injects into the class_442 screen so that its first method_25426 call in a run opens the intro
 * screen instead, when the config enables the intro and the active pack has one. While the config
 * enables the title loop and the active pack has a loop, the same check, made again on every call,
 * removes matching child widgets after method_25426, skips several draw calls in method_25394, and
 * paints the current FrameStreamer frame before the class_437 method_25394 call. With no loop
 * active, the loaded frame texture is instead drawn over the panorama and faded out, timed from
 * the shadowed field_17772. Each injection reads ModConfig and IntroPackManager afresh, so
 * changing either takes effect on the next call.
 */
package valnonia.reimaginedintro.client.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_7077;
import net.minecraft.class_8020;
import net.minecraft.class_8519;

import valnonia.reimaginedintro.client.FrameStreamer;
import valnonia.reimaginedintro.client.IntroManager;
import valnonia.reimaginedintro.client.IntroScreen;
import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Controls what rendering is suppressed when a title-loop pack is active.
 *
 * The copyright widget and FancyMenu widgets whose identifier starts with "minecraft_"
 * are removed from the children list in init() (via removeCopyrightAndFancyMenuWidgets).
 *
 * Additional suppression:
 *   - shouldRenderPanorama() hides the vanilla panorama behind the video.
 *   - shouldRenderLogoFour/Three() hide vanilla Minecraft logo layers.
 *   - shouldRenderSplash() hides vanilla splash text.
 *   - shouldRenderVersionText() hides vanilla version text.
 *   - shouldRenderNeoForgeBrandingLine/AboveCopyright() hide NeoForge branding lines.
 */
@Mixin(value = class_442.class, priority = 2000)
public abstract class TitleScreenMixin extends class_437 {

    /**
     * Gate for both the fade-start back-dating and the frame fade overlay; neither runs while this
     * is false.
     */
    @Shadow
    private boolean field_18222;

    @Shadow
    private long field_17772;

    /**
     * Per screen instance; makes the one-shot fade flag be consumed on the first eligible frame
     * only, not on every frame.
     */
    @Unique
    private boolean reimaginedIntro$fadeChecked;

    /**
     * Once cleared (texture gone or alpha reached 0), the overlay stays off for the rest of this
     * instance's life.
     */
    @Unique
    private boolean reimaginedIntro$fadeFromIntroActive;

    protected TitleScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("HEAD"), cancellable = true)
    private void openIntroOnFirstLaunch(CallbackInfo ci) {
        // The flag is set before the config and pack checks, so even when no intro opens, later
        // method_25426 calls never try again.
        if (!IntroManager.hasPlayed()) {
            IntroManager.setHasPlayed(true);
            if (ModConfig.get().enableIntro && IntroPackManager.getActivePack().hasIntro()) {
                class_310.method_1551().method_1507(IntroScreen.fromSplash());
                // Cancelling at HEAD skips the rest of method_25426, including the TAIL injection
                // below, since this screen is being replaced.
                ci.cancel();
            }
        }
    }

    // ── Suppress copyright / FancyMenu widgets ───────────────────────────────────────────────

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void removeCopyrightAndFancyMenuWidgets(CallbackInfo ci) {
        // Same condition as every render-suppression wrapper below: act only when the loop is both
        // enabled and present in the pack.
        if (!ModConfig.get().enableTitleScreenLoop || !IntroPackManager.getActivePack().hasLoop()) return;

        // Loops over a copy because method_37066 alters the live children list, which would break
        // iteration over the original.
        for (class_364 listener : new ArrayList<>(this.method_25396())) {
            if (isSuppressedWidget(listener)) {
                this.method_37066(listener);
                if (listener instanceof class_339 widget) {
                    widget.field_22764 = false;
                }
            }
        }
    }

    /**
     * Returns {@code true} if the given child listener is the vanilla copyright widget
     * or a FancyMenu widget whose identifier starts with "minecraft_".
     */
    private static boolean isSuppressedWidget(Object listener) {
        // class_7077 instances are matched by type alone, without reflection.
        if (listener instanceof class_7077) return true;

        try {
            // getMethod finds only public methods; a missing method or any failure in the call
            // lands in the catch, and a null or non-String id yields false.
            Object id = listener.getClass().getMethod("getWidgetIdentifierFancyMenu").invoke(listener);
            return id instanceof String s && s.startsWith("minecraft_");
        } catch (Throwable ignored) {
            return false;
        }
    }

    // ── Reduce logo fade-in delay ──────────────────────────────────────────────────────

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void eliminateFadeInDelay(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Back-dates the start by 1000 ms, so the first frame already measures 1000 ms elapsed;
        // e.g. now = 50000 gives field_17772 = 49000. This runs at HEAD, before the fade overlay
        // reads the same field in the same frame.
        if (this.field_18222 && this.field_17772 == 0L) {
            this.field_17772 = class_156.method_658() - 1000L;
        }
    }

    // ── Render suppression ───────────────────────────────────────────────────────────────────────

    @WrapWithCondition(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8020;method_48210(Lnet/minecraft/class_332;IFI)V"),
            require = 0
    )
    private boolean shouldRenderLogoFour(class_8020 instance, class_332 guiGraphics, int width, float alpha, int height) {
        // Returning false skips the wrapped call; require = 0 lets the injection match nothing
        // without failing. Vanilla drawing proceeds unless the loop is both enabled and present.
        return !ModConfig.get().enableTitleScreenLoop || !IntroPackManager.getActivePack().hasLoop();
    }

    /**
     * Wraps the three-argument overload, separate from the four-argument one above, so both logo
     * draw paths are covered.
     */
    @WrapWithCondition(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8020;method_48209(Lnet/minecraft/class_332;IF)V"),
            require = 0
    )
    private boolean shouldRenderLogoThree(class_8020 instance, class_332 guiGraphics, int width, float alpha) {
        return !ModConfig.get().enableTitleScreenLoop || !IntroPackManager.getActivePack().hasLoop();
    }

    @WrapWithCondition(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8519;method_51453(Lnet/minecraft/class_332;ILnet/minecraft/class_327;I)V"),
            require = 0
    )
    private boolean shouldRenderSplash(class_8519 instance, class_332 guiGraphics, int width, class_327 font, int alpha) {
        return !ModConfig.get().enableTitleScreenLoop || !IntroPackManager.getActivePack().hasLoop();
    }

    /**
     * With no ordinal, every call of this signature inside method_25394 is wrapped, so each string
     * drawn through it is skipped together, not only the version line.
     */
    @WrapWithCondition(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25303(Lnet/minecraft/class_327;Ljava/lang/String;III)I"),
            require = 0
    )
    private boolean shouldRenderVersionText(class_332 instance, class_327 font, String text, int x, int y, int color) {
        return !ModConfig.get().enableTitleScreenLoop || !IntroPackManager.getActivePack().hasLoop();
    }

    @WrapWithCondition(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/neoforged/neoforge/internal/BrandingControl;forEachLine(ZZLjava/util/function/BiConsumer;)V"),
            require = 0
    )
    private boolean shouldRenderNeoForgeBrandingLine(boolean includeMC, boolean reverse, BiConsumer<?, ?> lineConsumer) {
        // forEachLine is static, so the handler takes only the call's own arguments and no
        // instance; on loaders without BrandingControl, require = 0 leaves this unapplied.
        return !ModConfig.get().enableTitleScreenLoop || !IntroPackManager.getActivePack().hasLoop();
    }

    @WrapWithCondition(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/neoforged/neoforge/internal/BrandingControl;forEachAboveCopyrightLine(Ljava/util/function/BiConsumer;)V"),
            require = 0
    )
    private boolean shouldRenderNeoForgeBrandingAboveCopyright(BiConsumer<?, ?> lineConsumer) {
        return !ModConfig.get().enableTitleScreenLoop || !IntroPackManager.getActivePack().hasLoop();
    }

    /**
     * Hides the vanilla panorama behind the Loop video.
     */
    @WrapWithCondition(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_442;method_57728(Lnet/minecraft/class_332;F)V"
            ),
            require = 0
    )
    private boolean shouldRenderPanorama(class_442 instance, class_332 guiGraphics, float partialTick) {
        return !ModConfig.get().enableTitleScreenLoop || !IntroPackManager.getActivePack().hasLoop();
    }

    /**
     * Runs right after the panorama call, whether or not the wrapper above let it run; when the
     * loop is active this handler returns at once anyway.
     */
    @Inject(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_442;method_57728(Lnet/minecraft/class_332;F)V",
                    shift = At.Shift.AFTER
            ),
            require = 0
    )
    private void fadePanoramaFromIntroFrame(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        boolean loopActive = ModConfig.get().enableTitleScreenLoop && IntroPackManager.getActivePack().hasLoop();
        // Returns when the loop is active, when field_18222 is false, or when the pack has no
        // intro to fade from.
        if (loopActive || !this.field_18222 || !IntroPackManager.getActivePack().hasIntro()) {
            return;
        }
        if (!reimaginedIntro$fadeChecked) {
            reimaginedIntro$fadeChecked = true;
            // consumeFadeFromIntro is evaluated first and so is consumed even if no texture is
            // loaded; the texture check only runs when it returned true.
            reimaginedIntro$fadeFromIntroActive = IntroManager.consumeFadeFromIntro()
                    && FrameStreamer.hasLoadedFrameTexture();
        }
        // The texture is rechecked every frame; losing it ends the overlay for good via the flag.
        if (!reimaginedIntro$fadeFromIntroActive || !FrameStreamer.hasLoadedFrameTexture()) {
            reimaginedIntro$fadeFromIntroActive = false;
            return;
        }

        // Elapsed time over a 2000 ms span; with the 1000 ms back-dating, the first frame gives
        // progress 0.5.
        float progress = (class_156.method_658() - this.field_17772) / 2000.0F;
        // method_15363 clamps blend to 0..1 whatever method_37958 returns, so frameAlpha below
        // also stays within 0..1.
        float blend = class_3532.method_15363(class_3532.method_37958(progress, 0.5F, 1.0F, 0.0F, 1.0F), 0.0F, 1.0F);
        float frameAlpha = 1.0F - blend;
        // Truncation: e.g. frameAlpha 0.75 gives (int)191.25 = 191; any frameAlpha under 1/255
        // gives 0 and ends the fade.
        int alpha = (int)(frameAlpha * 255.0F);
        if (alpha <= 0) {
            reimaginedIntro$fadeFromIntroActive = false;
            return;
        }

        // The float cast makes this a floating-point division rather than integer division.
        float screenAspect = (float) this.field_22789 / this.field_22790;
        float targetAspect = 16.0F / 9.0F;

        int renderWidth, renderHeight, x, y;

        // Cover fit: a screen wider than 16:9 fills the width and centres the overflow; 1920x1000
        // gives height (int)(1920 / 1.777…) = 1080 and y = -40. A narrower one, e.g. 1280x1024,
        // gives width 1820 and x = -270.
        if (screenAspect > targetAspect) {
            renderWidth = this.field_22789;
            renderHeight = (int)(this.field_22789 / targetAspect);
            x = 0;
            y = (this.field_22790 - renderHeight) / 2;
        } else {
            renderHeight = this.field_22790;
            renderWidth = (int)(this.field_22790 * targetAspect);
            x = (this.field_22789 - renderWidth) / 2;
            y = 0;
        }

        // Only the top byte of the fill colour is set from alpha, the rest zero, so the panorama
        // beneath is covered in step with frameAlpha.
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, alpha << 24);
        RenderSystem.enableBlend();
        // The shader colour is reset and blending disabled right after the draw, so later drawing
        // in this method is not faded.
        guiGraphics.method_51422(1.0F, 1.0F, 1.0F, frameAlpha);
        guiGraphics.method_25290(FrameStreamer.getTextureId(), x, y, 0.0F, 0.0F, renderWidth, renderHeight, renderWidth, renderHeight);
        guiGraphics.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Renders the title loop video as the background.
     */
    @Inject(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_437;method_25394(Lnet/minecraft/class_332;IIF)V")
    )
    private void renderCustomBackground(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // No require override here, unlike the wrappers above.
        if (!ModConfig.get().enableTitleScreenLoop || !IntroPackManager.getActivePack().hasLoop()) return;

        // Advances the stream to the intro clock before its texture id is read for this frame.
        FrameStreamer.update(IntroManager.getElapsedMs());

        // Opaque fill under the frame, so any pixel the truncated frame size leaves uncovered
        // shows black.
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF000000);

        float screenAspect = (float) this.field_22789 / this.field_22790;
        float targetAspect = 16.0F / 9.0F;

        int renderWidth, renderHeight, x, y;

        // Same cover-fit arithmetic as the fade overlay; see the worked numbers there.
        if (screenAspect > targetAspect) {
            renderWidth = this.field_22789;
            renderHeight = (int)(this.field_22789 / targetAspect);
            x = 0;
            y = (this.field_22790 - renderHeight) / 2;
        } else {
            renderHeight = this.field_22790;
            renderWidth = (int)(this.field_22790 * targetAspect);
            x = (this.field_22789 - renderWidth) / 2;
            y = 0;
        }

        // Drawn before the class_437 method_25394 call runs, so whatever that call draws lands on
        // top of the video.
        guiGraphics.method_25290(FrameStreamer.getTextureId(), x, y, 0.0F, 0.0F, renderWidth, renderHeight, renderWidth, renderHeight);
    }
}
