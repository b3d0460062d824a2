package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/**
 * Stand-in for Minecraft's ResourceTexture: loads assets/&lt;namespace&gt;/&lt;path&gt; from the
 * classpath. A texture that is not there becomes a blank 16x16 image.
 */
public class class_1049 extends class_1044 {
    protected final class_2960 field_5224;

    public class_1049(class_2960 location) {
        this.field_5224 = location;
    }

    @Override
    public void method_4625(class_3300 manager) throws IOException {
        String path = "assets/" + field_5224.method_12836() + "/" + field_5224.method_12832();
        class_1011 image;
        try (InputStream in = class_1049.class.getClassLoader().getResourceAsStream(path)) {
            // Where the game fails to load a missing resource, this stub substitutes a blank 16x16
            // image.
            image = in != null ? read(in) : new class_1011(16, 16, false);
        }
        this.method_22810(image, false, false);
    }

    /**
     * The clamp flag is ignored here, whereas the game sets the texture's wrap mode from it.
     */
    private void method_22810(class_1011 image, boolean blur, boolean clamp) {
        method_4527(blur, false);
        method_23207();
        recordUpload(image);
        image.close();
    }

    /** Decodes a PNG the way the game's NativeImage.read would, into ABGR pixels. */
    public static class_1011 read(InputStream in) throws IOException {
        BufferedImage source = ImageIO.read(in);
        if (source == null) {
            throw new IOException("Not an image");
        }
        class_1011 image = new class_1011(source.getWidth(), source.getHeight(), false);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int argb = source.getRGB(x, y);
                image.method_4305(x, y, (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16);
            }
        }
        return image;
    }
}
