/*
 * Intercepts texture loading for the six vanilla title-screen panorama faces and, when the active
 * pack has a panorama, loads the matching face from the pack instead. The image is uploaded
 * through the shadowed method_22810, deferred to the render thread when called elsewhere. Any
 * failure is logged and vanilla loading goes ahead.
 */
package valnonia.reimaginedintro.client.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1049;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.NativeImageDecoder;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Texture mixin for panorama faces.
 */
@Mixin(class_1049.class)
public abstract class SimpleTextureMixin {
    private static final String PANORAMA_PREFIX = "textures/gui/title/background/panorama_";
    private static final String PANORAMA_SUFFIX = ".png";

    @Shadow @Final protected class_2960 field_5224;

    @Shadow
    private void method_22810(class_1011 image, boolean blur, boolean clamp) {
    }

    @Inject(method = "method_4625", at = @At("HEAD"), cancellable = true)
    private void loadCustomPanoramaFace(class_3300 resourceManager, CallbackInfo ci) {
        // Only minecraft-namespace ids are considered; a null id also falls through to vanilla.
        if (this.field_5224 == null || !"minecraft".equals(this.field_5224.method_12836())) {
            return;
        }

        String path = this.field_5224.method_12832();
        if (!path.startsWith(PANORAMA_PREFIX) || !path.endsWith(PANORAMA_SUFFIX)) {
            return;
        }

        // Example: "textures/gui/title/background/panorama_3.png" leaves "3", so faceIndex is 3.
        // "panorama_overlay.png" leaves "overlay", which fails the one-character check.
        String indexPart = path.substring(PANORAMA_PREFIX.length(), path.length() - PANORAMA_SUFFIX.length());
        if (indexPart.length() != 1 || indexPart.charAt(0) < '0' || indexPart.charAt(0) > '5') {
            return;
        }

        int faceIndex = indexPart.charAt(0) - '0';
        IntroPack pack = IntroPackManager.getActivePack();
        if (pack == null || !pack.hasPanorama()) {
            return;
        }

        // Try-with-resources closes the pack stream once decoding is done or fails.
        try (InputStream stream = pack.openPanoramaFace(faceIndex)) {
            if (stream == null) {
                throw new IOException("Missing panorama face: panorama_" + faceIndex + ".png in pack " + pack.getName());
            }
            class_1011 face = NativeImageDecoder.decode(stream);
            if (face == null) {
                throw new IOException("Failed to decode panorama face: panorama_" + faceIndex + ".png");
            }
            // Off the render thread the upload is queued as a render call; otherwise it runs at
            // once.
            if (!RenderSystem.isOnRenderThreadOrInit()) {
                // The arguments true and false are passed to method_22810 with the decoded image.
                RenderSystem.recordRenderCall(() -> this.method_22810(face, true, false));
            } else {
                this.method_22810(face, true, false);
            }
            // Cancelling comes only after a successful decode. A throw before it skips the cancel,
            // so the vanilla face still loads.
            ci.cancel();
        } catch (Throwable t) {
            ReimaginedIntro.LOGGER.error("Failed to load custom panorama face {} from pack: {}", faceIndex, pack.getName(), t);
        }
    }
}
