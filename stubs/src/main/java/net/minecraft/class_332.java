package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.systems.RenderSystem;

/**
 * Stand-in for Minecraft's DrawContext: nothing is rendered; every call is recorded as one line,
 * which the console's draw command prints. Drawing a texture loads it, as binding it would.
 */
public class class_332 {
    public final List<String> calls = new ArrayList<>();
    private final class_310 client;
    private final int width;
    private final int height;
    private final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};

    public class_332(class_310 client, int width, int height) {
        this.client = client;
        this.width = width;
        this.height = height;
    }

    public void record(String call) {
        calls.add(call);
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        method_25293(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        client.method_1531().method_4619(texture);
        record(String.format(Locale.ROOT, "texture %s at %d,%d %dx%d uv=%.0f,%.0f region=%dx%d of %dx%d color=%.2f,%.2f,%.2f,%.2f%s",
                texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight,
                color[0], color[1], color[2], color[3], RenderSystem.blend ? " blend" : ""));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record(String.format(Locale.ROOT, "fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        record(String.format(Locale.ROOT, "border %d,%d %dx%d #%08X", x, y, width, height, color));
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return drawText(textRenderer, text, x, y, color);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return drawText(textRenderer, text.getString(), x, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        drawText(textRenderer, text.getString(), centerX - textRenderer.method_27525(text) / 2, y, color);
    }

    /**
     * The shadow flag is ignored and not recorded, unlike Minecraft, which draws a shadow when it
     * is set.
     */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return drawText(textRenderer, text.getString(), x, y, color);
    }

    /**
     * The colour lives in this context only, so each new frame's context starts white again;
     * Minecraft's version sets the global shader colour, which stays until changed.
     */
    public void method_51422(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    /**
     * Does nothing here; Minecraft's DrawContext flushes its buffered draw calls.
     */
    public void method_51452() {
    }

    private int drawText(class_327 textRenderer, String text, int x, int y, int color) {
        record(String.format(Locale.ROOT, "text \"%s\" at %d,%d #%08X", class_2561.plain(text), x, y, color));
        return x + textRenderer.method_1727(text);
    }
}
