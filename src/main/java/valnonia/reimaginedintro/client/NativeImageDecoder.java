package valnonia.reimaginedintro.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import net.minecraft.class_1011;

import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Decodes PNG and JPEG data with LWJGL's STBImage into a class_1011.
 */
public final class NativeImageDecoder {
    private NativeImageDecoder() {}

    /**
     * Reads the whole stream (the caller closes it). Returns null when the data is empty or not
     * an image STB can decode.
     */
    public static class_1011 decode(InputStream stream) throws IOException {
        byte[] bytes = stream.readAllBytes();
        if (bytes.length == 0) return null;

        ByteBuffer input = null;
        ByteBuffer pixels = null;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // STB reads from native memory, so the bytes are copied off-heap first.
            input = MemoryUtil.memAlloc(bytes.length);
            input.put(bytes).flip();
            IntBuffer w = stack.mallocInt(1);
            IntBuffer h = stack.mallocInt(1);
            IntBuffer c = stack.mallocInt(1);
            // Forcing 4 components gives RGBA bytes whatever the source has.
            pixels = STBImage.stbi_load_from_memory(input, w, h, c, 4);
            if (pixels == null) return null;

            int width = w.get(0);
            int height = h.get(0);
            // Read little-endian, the bytes R, G, B, A form the int A<<24 | B<<16 | G<<8 | R,
            // which is the ABGR order method_4305 takes.
            IntBuffer abgr = pixels.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            class_1011 image = new class_1011(width, height, false);
            try {
                for (int y = 0; y < height; y++) {
                    int row = y * width;
                    for (int x = 0; x < width; x++) {
                        image.method_4305(x, y, abgr.get(row + x));
                    }
                }
            } catch (Throwable t) {
                image.close();
                throw t;
            }
            return image;
        } finally {
            if (pixels != null) STBImage.stbi_image_free(pixels);
            if (input != null) MemoryUtil.memFree(input);
        }
    }
}
