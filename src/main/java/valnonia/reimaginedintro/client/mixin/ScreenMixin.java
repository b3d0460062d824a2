/*
 * Intercepts key presses on every screen but acts only on the title screen. There, the mod's
 * keybinds replay the intro, open the config screen or open the pack selection screen, and Escape
 * stops a playing intro sound. A handled key sets the return value to true, which cancels vanilla
 * handling.
 */
package valnonia.reimaginedintro.client.mixin;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import valnonia.reimaginedintro.client.IntroManager;
import valnonia.reimaginedintro.client.IntroScreen;
import valnonia.reimaginedintro.client.IntroSoundController;
import valnonia.reimaginedintro.client.ModKeybinds;
import valnonia.reimaginedintro.client.config.ModConfigScreen;
import valnonia.reimaginedintro.client.pack.IntroPackManager;
import valnonia.reimaginedintro.client.pack.gui.IntroPackSelectionScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Handles the mod's keyboard shortcuts on the title screen.
 */
@Mixin(class_437.class)
public abstract class ScreenMixin {

	@Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
	private void onKeyPressed(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
		// The injection lands on the base screen class, so this check limits it to the title
		// screen.
		if (!((Object) this instanceof class_442)) return;

		// The branches are tested in order, so a key bound to several actions triggers only the
		// first match.
		if (ModKeybinds.REPLAY_INTRO.method_1417(keyCode, scanCode)) {
			// Without an intro in the active pack, no return value is set and the key falls
			// through to normal handling.
			if (IntroPackManager.getActivePack().hasIntro()) {
				// Reset happens before the new IntroScreen is opened.
				IntroManager.resetForReplay();
				class_310.method_1551().method_1507(new IntroScreen());
				cir.setReturnValue(true);
			}
		} else if (ModKeybinds.OPEN_OPTIONS.method_1417(keyCode, scanCode)) {
			class_310.method_1551().method_1507(new ModConfigScreen((class_437) (Object) this));
			cir.setReturnValue(true);
		} else if (ModKeybinds.OPEN_PACKS.method_1417(keyCode, scanCode)) {
			class_310.method_1551().method_1507(new IntroPackSelectionScreen((class_437) (Object) this));
			cir.setReturnValue(true);
		} else if (keyCode == 256 && IntroSoundController.isPlaying()) {
			// Escape stops the intro sound.
			IntroSoundController.stop();
			cir.setReturnValue(true);
		}
	}
}
