package net.minecraft;

import java.io.IOException;

import org.lwjgl.opengl.GL11;

/**
 * Stand-in for Minecraft's AbstractTexture. Nothing reaches a GPU: an upload records the size,
 * the filter and five sample pixels (centre and corners) so that the console's tex command can
 * print them.
 */
public abstract class class_1044 implements AutoCloseable {
    public int width;
    public int height;
    public boolean blur;
    public int uploads;
    public final int[] samples = new int[5];

    public void method_4527(boolean blur, boolean mipmap) {
        this.blur = blur;
    }

    public void method_23207() {
        GL11.standInBind(width, height);
    }

    public abstract void method_4625(class_3300 manager) throws IOException;

    @Override
    public void close() {
    }

    protected void recordUpload(class_1011 image) {
        int w = image.method_4307();
        int h = image.method_4323();
        width = w;
        height = h;
        int[][] points = {{w / 2, h / 2}, {0, 0}, {w - 1, 0}, {0, h - 1}, {w - 1, h - 1}};
        for (int i = 0; i < points.length; i++) {
            samples[i] = image.method_4315(points[i][0], points[i][1]);
        }
        uploads++;
    }
}
