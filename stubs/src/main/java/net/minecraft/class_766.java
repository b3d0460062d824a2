package net.minecraft;

/**
 * Stand-in for Minecraft's RotatingCubeMapRenderer: asks the texture manager for the six cube
 * faces (recorded as drawn), then draws the overlay on top.
 */
public class class_766 {
    private static final class_2960 OVERLAY = class_2960.method_60656("textures/gui/title/background/panorama_overlay.png");

    public void method_3317(class_332 context, int width, int height, float alpha, float tickDelta) {
        for (int i = 0; i < 6; i++) {
            class_2960 face = class_2960.method_60656("textures/gui/title/background/panorama_" + i + ".png");
            class_310.method_1551().method_1531().method_4619(face);
            context.record("panorama-face " + face);
        }
        context.method_25293(OVERLAY, 0, 0, width, height, 0.0F, 0.0F, 16, 128, 16, 128);
    }
}
