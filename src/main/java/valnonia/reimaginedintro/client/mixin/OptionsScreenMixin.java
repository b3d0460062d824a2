/*
 * Adds a button to the options screen's layout during init, just before the targeted layout call.
 * The button is skipped when showOptionsButton is off; clicking it opens the intro pack
 * marketplace with this options screen as the parent to return to.
 */
package valnonia.reimaginedintro.client.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_7845;

import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.pack.gui.IntroPackSelectionScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a button to the Options screen that opens the intro pack marketplace.
 */
@Mixin(class_429.class)
public abstract class OptionsScreenMixin extends class_437 {
    protected OptionsScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(
            method = "method_25426",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_8132;method_48999(Lnet/minecraft/class_8021;)Lnet/minecraft/class_8021;"
            )
    )
    private void addReimaginedIntroOptionsButton(CallbackInfo ci, @Local class_7845.class_7939 helper) {
        // The config is checked on each init, so a changed setting applies the next time the
        // options screen is built.
        if (!ModConfig.get().showOptionsButton) {
            return;
        }
        class_4185 button = class_4185.method_46430(
                class_2561.method_43470("Reimagined Intro..."),
                b -> class_310.method_1551().method_1507(IntroPackSelectionScreen.marketplace(this))
        )
                .method_46432(308)
                .method_46431();
        helper.method_47613(button, 2);
    }
}
