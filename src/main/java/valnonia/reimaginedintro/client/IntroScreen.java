/*
 * Plays the intro on screen. Each render gets elapsed time from IntroManager, clamps it to the
 * intro's length, lets FrameStreamer update the frame texture, and draws that texture cover-fitted
 * at 16:9 over a solid background. It adds a fade from black, an optional skip hint, and a call to
 * IntroManager.onIntroFinished once time runs out. The fromSplash variant has no fade. While
 * minecraft.method_18506() is a class_425 it only paints a colored background and starts the intro
 * afterwards. Escape skips the intro.
 */
package valnonia.reimaginedintro.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_425;
import net.minecraft.class_437;

import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

public class IntroScreen extends class_437 {

    private final class_437 returnScreen;
    private final boolean fadeFromBlack;

    public IntroScreen() {
        this(null, true);
    }

    public IntroScreen(class_437 returnScreen) {
        this(returnScreen, true);
    }

    private IntroScreen(class_437 returnScreen, boolean fadeFromBlack) {
        super(class_2561.method_43470("Reimagined Intro"));
        this.returnScreen = returnScreen;
        this.fadeFromBlack = fadeFromBlack;
    }

    public static IntroScreen fromSplash() {
        return new IntroScreen(null, false);
    }

    /**
     * Black when the option value is TRUE, otherwise 0xFFEF323D.
     */
    private static int getSplashBackgroundColor() {
        return Boolean.TRUE.equals(class_310.method_1551().field_1690.method_41772().method_41753())
                ? 0xFF000000
                : 0xFFEF323D;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        class_310 minecraft = class_310.method_1551();
        if (returnScreen != null) {
            IntroManager.setReturnScreen(returnScreen);
        }

        // From the splash, while the class_425 is still present, only the streamer is initialized
        // so the first frame is ready; otherwise method_18502(null) is called and the intro
        // starts.
        if (!fadeFromBlack && minecraft.method_18506() instanceof class_425) {
            FrameStreamer.init();
        } else {
            minecraft.method_18502(null);
            IntroManager.startIntro();
        }
    }

    /**
     * Left empty so no default background is drawn behind the frames.
     */
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        class_310 minecraft = class_310.method_1551();
        if (!fadeFromBlack && !IntroManager.isStarted()) {
            // The color is reset before and after the fill so the fill does not change the tint
            // used later.
            if (minecraft.method_18506() instanceof class_425) {
                guiGraphics.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
                guiGraphics.method_25294(0, 0, field_22789, field_22790, getSplashBackgroundColor());
                guiGraphics.method_51452();
                return;
            }
            IntroManager.startIntro();
        }

        long elapsed = IntroManager.getElapsedMs();
        long introDuration = FrameStreamer.getIntroTotalDurationMs();
        boolean finished = elapsed >= introDuration;
        // Once the intro is over, update gets exactly the intro's length, which is the start of
        // the loop phase, rather than later loop time.
        long renderElapsed = finished ? introDuration : elapsed;
        FrameStreamer.update(renderElapsed);

        guiGraphics.method_25294(0, 0, field_22789, field_22790, fadeFromBlack ? 0xFF000000 : getSplashBackgroundColor());

        IntroPack pack = IntroPackManager.getActivePack();
        // Without an intro only the background is drawn, and the intro finishes at once.
        if (pack == null || !pack.hasIntro() || FrameStreamer.getIntroFrameCount() <= 0) {
            if (finished) IntroManager.onIntroFinished();
            return;
        }

        float screenAspect = (float) field_22789 / field_22790;
        float targetAspect = 16f / 9f;

        int renderWidth, renderHeight, x, y;
        // Cover fit: a wider screen such as 2560x1080 gives 2560x1440 at y = -180, and a narrower
        // 1280x1024 gives 1820x1024 at x = -270, so the overflow is cropped.
        if (screenAspect > targetAspect) {
            renderWidth = field_22789;
            renderHeight = (int) (field_22789 / targetAspect);
            x = 0;
            y = (field_22790 - renderHeight) / 2;
        } else {
            renderHeight = field_22790;
            renderWidth = (int) (field_22790 * targetAspect);
            x = (field_22789 - renderWidth) / 2;
            y = 0;
        }

        guiGraphics.method_25290(
                FrameStreamer.getTextureId(),
                x,
                y,
                0.0F,
                0.0F,
                renderWidth,
                renderHeight,
                renderWidth,
                renderHeight
        );

        if (fadeFromBlack && elapsed < 400) {
            // The black overlay's alpha falls linearly from 255 at 0 ms to 0 at 400 ms; at 100 ms
            // the progress is 0.75, giving 191.
            float fadeProgress = 1.0f - ((float) elapsed / 400f);
            int alpha = (int) (Math.clamp(fadeProgress, 0f, 1f) * 255);
            if (alpha > 0) {
                guiGraphics.method_25294(0, 0, field_22789, field_22790, alpha << 24);
            }
        }

        // The hint appears after 1.5 s, 16 px from the right edge and 20 px from the bottom, in
        // translucent white.
        if (ModConfig.get().showSkipPrompt && elapsed > 1500) {
            class_2561 skipPrompt = class_2561.method_43470("ESC to skip");
            int textWidth = field_22793.method_27525(skipPrompt);
            guiGraphics.method_27535(field_22793, skipPrompt, field_22789 - textWidth - 16, field_22790 - 20, 0x66FFFFFF);
        }

        if (finished) {
            IntroManager.onIntroFinished();
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 256 = Escape
        if (keyCode == 256) {
            IntroManager.skip();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25422() {
        return false;
    }
}
