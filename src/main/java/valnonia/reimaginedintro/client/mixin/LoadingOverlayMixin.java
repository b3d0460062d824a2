/*
 * Mixin into the loading overlay that, when the intro is enabled and the active pack has one,
 * skips the logo blit and recentres the progress bar vertically. Once the client's current screen
 * is an IntroScreen and field_17771 is above -1, a handoff begins: the head injection and the bar
 * wrapper share one per-instance start time. Over a fixed window the bar is pushed towards full
 * and faded out. After that window the overlay is cleared, the intro is started and the new screen
 * is drawn in the same frame.
 */
package valnonia.reimaginedintro.client.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_425;
import net.minecraft.class_437;

import valnonia.reimaginedintro.client.IntroManager;
import valnonia.reimaginedintro.client.IntroScreen;
import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the Mojang logo and fades the loading progress bar into the intro.
 */
@Mixin(class_425.class)
public abstract class LoadingOverlayMixin {
    /**
     * Length of the handoff window; the cutover happens once this many milliseconds have passed
     * since the handoff start.
     */
    private static final long INTRO_BAR_FADE_MS = 250L;

    @Shadow
    @Final
    private class_310 field_18217;

    @Shadow
    private long field_17771;

    @Shadow
    private float field_17770;

    /**
     * -1 means no handoff has begun; it is set on the first handoff frame and then kept, so both
     * injections measure from the same instant.
     */
    @Unique
    private long reimaginedIntro$handoffStartMs = -1L;

    /**
     * Gates every change here: true only when the config enables the intro and the active pack
     * reports an intro.
     */
    private static boolean shouldSuppressMojangLogo() {
        return ModConfig.get().enableIntro && IntroPackManager.getActivePack().hasIntro();
    }

    /**
     * All three must hold: field_17771 above -1, the current screen an IntroScreen, and logo
     * suppression active.
     */
    @Unique
    private boolean reimaginedIntro$isHandingOffToIntro() {
        return this.field_17771 > -1L
                && this.field_18217.field_1755 instanceof IntroScreen
                && shouldSuppressMojangLogo();
    }

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void handOffToIntroWhenBarFaded(class_332 graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!this.reimaginedIntro$isHandingOffToIntro()) {
            return;
        }

        long now = class_156.method_658();
        // The clock starts lazily on the first frame that sees the handoff conditions.
        if (this.reimaginedIntro$handoffStartMs == -1L) {
            this.reimaginedIntro$handoffStartMs = now;
        }

        // Example: start 1000 ms, now 1250 ms gives 250 >= 250, so this frame cuts over.
        if (now - this.reimaginedIntro$handoffStartMs >= INTRO_BAR_FADE_MS) {
            // The client's method_18502 gets null before startIntro, so the screen read below is
            // whatever the intro start left current.
            this.field_18217.method_18502(null);
            IntroManager.startIntro();
            // Hand off to IntroScreen in the same frame the bar finishes fading out.
            class_437 current = this.field_18217.field_1755;
            if (current != null) {
                current.method_47413(graphics, mouseX, mouseY, partialTick);
            }
            // Cancelling skips the rest of the overlay render, so the bar is not drawn over the
            // intro.
            ci.cancel();
        }
    }

    /**
     * Returning false skips the logo blit whenever suppression is active, whether or not a handoff
     * is running.
     */
    @WrapWithCondition(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_25293(Lnet/minecraft/class_2960;IIIIFFIIII)V"
            )
    )
    private boolean shouldRenderMojangLogo(
            class_332 instance,
            class_2960 texture,
            int x,
            int y,
            int width,
            int height,
            float uOffset,
            float vOffset,
            int uWidth,
            int vHeight,
            int textureWidth,
            int textureHeight
    ) {
        return !shouldSuppressMojangLogo();
    }

    @WrapOperation(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_425;method_18103(Lnet/minecraft/class_332;IIIIF)V"
            )
    )
    private void centerProgressBarWhenLogoHidden(
            class_425 instance,
            class_332 graphics,
            int x0,
            int y0,
            int x1,
            int y1,
            float fade,
            Operation<Void> original
    ) {
        if (this.reimaginedIntro$isHandingOffToIntro()) {
            // If the head injection has not yet stored a start time, now is used, giving t = 0.
            long start = this.reimaginedIntro$handoffStartMs > -1L
                    ? this.reimaginedIntro$handoffStartMs
                    : class_156.method_658();
            // Example: 100 ms into the handoff gives t = 0.4, so progress is raised to at least
            // 1.0 and fade becomes 0.6 squared, 0.36. At t = 0.2, progress is at least 0.5 and
            // fade is 0.64.
            float t = class_3532.method_15363((class_156.method_658() - start) / (float) INTRO_BAR_FADE_MS, 0.0F, 1.0F);
            // Push the progress bar towards full while fading it out quickly.
            this.field_17770 = Math.max(this.field_17770, class_3532.method_15363(t * 2.5F, 0.0F, 1.0F));
            fade = (1.0F - t) * (1.0F - t);
        }

        // Keeps the bar's height but centres it on half of graphics.method_51443(). Example: y0
        // 200 and y1 210 with 480 gives height 10, centre 240, y0 235 and y1 245.
        if (shouldSuppressMojangLogo()) {
            int barHeight = y1 - y0;
            int centerY = graphics.method_51443() / 2;
            y0 = centerY - barHeight / 2;
            y1 = y0 + barHeight;
        }
        original.call(instance, graphics, x0, y0, x1, y1, fade);
    }
}
