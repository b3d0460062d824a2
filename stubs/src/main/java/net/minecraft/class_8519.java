package net.minecraft;

/** Stand-in for Minecraft's SplashTextRenderer: draws the splash text (not rotated here). */
public class class_8519 {
    private final String text;

    public class_8519(String text) {
        this.text = text;
    }

    public void method_51453(class_332 context, int screenWidth, class_327 textRenderer, int alpha) {
        context.method_27534(textRenderer, class_2561.method_43470(text), screenWidth / 2 + 90, 70, 0xFFFF00 | alpha);
    }
}
