package valnonia.reimaginedintro.client;

import net.minecraft.class_1043;

/**
 * A class_1043 uploaded with linear filtering, so scaled frames and pictures draw smooth instead
 * of pixelated.
 */
public class SmoothDynamicTexture extends class_1043 {

    public SmoothDynamicTexture(int width, int height, boolean useStb) {
        super(width, height, useStb);
    }

    @Override
    public void method_4524() {
        super.method_4524();
        // Linear filtering, no mipmaps. Set after the upload: the game's image upload sets the
        // texture's filter to nearest itself, which would undo a filter set before it.
        this.method_4527(true, false);
    }
}
