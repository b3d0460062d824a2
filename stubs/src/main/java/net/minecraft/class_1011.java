/*
 * Holds pixels in a plain int array instead of native memory.
 */
package net.minecraft;

/**
 * Stand-in for Minecraft's NativeImage: pixels in an int array, colours in NativeImage's ABGR
 * order. Use after close fails as in the game.
 */
public final class class_1011 implements AutoCloseable {
    private final class_1012 format;
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this(class_1012.RGBA, width, height, useStb);
    }

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public class_1012 method_4318() {
        return format;
    }

    public int method_4315(int x, int y) {
        return pixels()[index(x, y)];
    }

    public void method_4305(int x, int y, int color) {
        pixels()[index(x, y)] = color;
    }

    /** Scales the given rectangle of this image onto the whole target image. */
    public void method_4300(int x, int y, int w, int h, class_1011 target) {
        // This stub picks the nearest source pixel, whereas the game resizes with STB's filtered
        // resize, so scaled colours can differ.
        for (int ty = 0; ty < target.height; ty++) {
            for (int tx = 0; tx < target.width; tx++) {
                target.method_4305(tx, ty, method_4315(x + tx * w / target.width, y + ty * h / target.height));
            }
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    private int[] pixels() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    /** Stand-in for NativeImage.Format. */
    public enum class_1012 {
        RGBA
    }
}
