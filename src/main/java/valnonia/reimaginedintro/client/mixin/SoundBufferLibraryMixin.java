package valnonia.reimaginedintro.client.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_4228;
import net.minecraft.class_4234;
import net.minecraft.class_4237;
import net.minecraft.class_4856;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.pack.DefaultIntroPack;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides sound buffer loading through mixin.
 */
@Mixin(class_4237.class)
public class SoundBufferLibraryMixin {

    /**
     * Setting a return value at HEAD replaces the vanilla lookup, but only for
     * reimagined-intro:sounds/intro.ogg and reimagined-intro:intro.
     */
    @Inject(method = "method_19744", at = @At("HEAD"), cancellable = true)
    private void getCustomIntroStream(class_2960 id, boolean looping, CallbackInfoReturnable<CompletableFuture<class_4234>> cir) {
        // Only intercept our specific intro sound ID
        if (!ReimaginedIntro.MOD_ID.equals(id.method_12836()) || (!"sounds/intro.ogg".equals(id.method_12832()) && !"intro".equals(id.method_12832()))) {
            return;
        }

        IntroPack pack = IntroPackManager.getActivePack();
        // DefaultIntroPack goes through normal resolution even when it has audio.
        if (pack == null || !pack.hasAudio() || pack instanceof DefaultIntroPack) {
            return; // Fallback to default vanilla audio resolution
        }

        // The stream is opened on the executor from class_156.method_55473(), not on the caller.
        // An IOException is wrapped so the future completes exceptionally instead of throwing
        // here.
        cir.setReturnValue(CompletableFuture.supplyAsync(() -> {
            try {
                InputStream is = pack.openAudio();
                if (is == null) throw new IOException("Failed to open audio stream for intro pack: " + pack.getName());

                // The stream is handed to the new object and is closed here only when building it
                // fails. looping selects class_4856 with a class_4228 factory; otherwise a single
                // class_4228 is built.
                try {
                    return looping ? new class_4856(class_4228::new, is) : new class_4228(is);
                } catch (IOException e) {
                    is.close();
                    throw e;
                }
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, class_156.method_55473()));
    }
}
