/*
 * Unlike the game, construction here reserves no GPU texture; only the size is stored.
 */
package net.minecraft;

/** Stand-in for Minecraft's NativeImageBackedTexture: owns its image and uploads it. */
public class class_1043 extends class_1044 {
    private class_1011 image;

    public class_1043(int width, int height, boolean useStb) {
        this.image = new class_1011(width, height, useStb);
        this.width = width;
        this.height = height;
    }

    @Override
    public void method_4625(class_3300 manager) {
    }

    public void method_4524() {
        if (image != null) {
            // The game's plain upload sets the filter to nearest.
            method_4527(false, false);
            method_23207();
            recordUpload(image);
        }
    }

    public void method_4526(class_1011 image) {
        if (this.image != null) {
            this.image.close();
        }
        this.image = image;
    }

    public class_1011 method_4525() {
        return image;
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
    }
}
