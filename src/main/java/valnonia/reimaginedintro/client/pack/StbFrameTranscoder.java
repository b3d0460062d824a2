/*
 * Converts encoded image bytes with LWJGL's STB bindings: probeDimensions reads only the header
 * size, and transcodeJpeg decodes to three-channel pixels, resizes them to the size
 * VideoResolution chooses, then re-encodes as JPEG into a byte array. downscaleNativeImageIfNeeded
 * applies the same sizing rule to an already decoded class_1011. Native buffers come from
 * MemoryUtil or STB and are released in finally blocks; decode, resize and encode failures come
 * back as null, or as the original image, rather than as exceptions.
 */
package valnonia.reimaginedintro.client.pack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.minecraft.class_1011;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.config.VideoResolution;

import org.lwjgl.stb.STBIWriteCallback;
import org.lwjgl.stb.STBImage;
import org.lwjgl.stb.STBImageResize;
import org.lwjgl.stb.STBImageWrite;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * LWJGL STBImage-based decode + resize + JPEG encode.
 */
public final class StbFrameTranscoder {
    /**
     * Static helpers only; no instances.
     */
    private StbFrameTranscoder() {}

    /**
     * Decodes only enough of {@code encodedBytes} to read width / height, without producing
     * a decoded pixel buffer.
     *
     * @return {@code {width, height}} or {@code null} if the stream is invalid / unsupported.
     */
    public static int[] probeDimensions(byte[] encodedBytes) {
        if (encodedBytes == null || encodedBytes.length == 0) return null;
        // STB reads native memory, so the bytes are copied off-heap; the flip limits reading to
        // exactly encodedBytes.length bytes.
        ByteBuffer input = null;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            input = MemoryUtil.memAlloc(encodedBytes.length);
            input.put(encodedBytes).flip();
            IntBuffer w = stack.mallocInt(1);
            IntBuffer h = stack.mallocInt(1);
            IntBuffer c = stack.mallocInt(1);
            // stbi_info reads just the header; a format STB does not recognise returns null, and
            // the channel count in c is not returned.
            if (!STBImage.stbi_info_from_memory(input, w, h, c)) return null;
            return new int[]{w.get(0), h.get(0)};
        } finally {
            if (input != null) MemoryUtil.memFree(input);
        }
    }

    public static byte[] transcodeJpeg(byte[] encodedBytes, VideoResolution resolution, int quality) {
        ByteBuffer inputBuf = null;
        ByteBuffer decoded = null;
        ByteBuffer resized = null;
        STBIWriteCallback callback = null;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Unlike probeDimensions, there is no null or empty check, so a null array throws
            // here.
            inputBuf = MemoryUtil.memAlloc(encodedBytes.length);
            inputBuf.put(encodedBytes).flip();

            IntBuffer wBuf = stack.mallocInt(1);
            IntBuffer hBuf = stack.mallocInt(1);
            IntBuffer compBuf = stack.mallocInt(1);

            // Requesting 3 components forces RGB output whatever the source's channel count, which
            // is why every stride below is width * 3.
            decoded = STBImage.stbi_load_from_memory(inputBuf, wBuf, hBuf, compBuf, 3);
            if (decoded == null) return null;

            int srcW = wBuf.get(0);
            int srcH = hBuf.get(0);

            int[] target = resolution.computeTargetDimensions(srcW, srcH);
            int dstW = target[0];
            int dstH = target[1];

            ByteBuffer bufferToEncode;
            // Equal sizes skip the resize and its buffer, encoding the decoded pixels directly.
            if (dstW == srcW && dstH == srcH) {
                bufferToEncode = decoded;
            } else {
                resized = MemoryUtil.memAlloc(dstW * dstH * 3);
                // Three channels with alpha index -1 (no alpha channel) and flags 0; the sRGB
                // variant resizes in linear light.
                boolean okResize = STBImageResize.stbir_resize_uint8_srgb(
                        decoded, srcW, srcH, srcW * 3,
                        resized, dstW, dstH, dstW * 3,
                        3, -1, 0
                );
                if (!okResize) return null;
                bufferToEncode = resized;
            }

            // Starts at 32 KiB and grows as the encoder writes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(32 * 1024);
            callback = new STBIWriteCallback() {
                @Override
                public void invoke(long context, long data, int size) {
                    ByteBuffer chunk = MemoryUtil.memByteBuffer(data, size);
                    byte[] copy = new byte[size];
                    chunk.get(copy);
                    baos.write(copy, 0, size);
                }
            };

            int ok = STBImageWrite.stbi_write_jpg_to_func(callback, 0L, dstW, dstH, 3, bufferToEncode, quality);
            // Both a zero result and an empty output count as failure.
            if (ok == 0 || baos.size() == 0) return null;
            return baos.toByteArray();
        } finally {
            // The callback's native stub is freed explicitly, and the decoded buffer goes back
            // through stbi_image_free because STB, not MemoryUtil, allocated it.
            if (callback != null) callback.free();
            if (resized != null) MemoryUtil.memFree(resized);
            if (decoded != null) STBImage.stbi_image_free(decoded);
            if (inputBuf != null) MemoryUtil.memFree(inputBuf);
        }
    }

    /**
     * Returns a downscaled copy of {@code src} (closing the original) when the resolution
     * requires it; otherwise, or if downscaling fails, returns {@code src} unchanged.
     */
    public static class_1011 downscaleNativeImageIfNeeded(class_1011 src, VideoResolution resolution) {
        if (src == null || resolution == null) return src;
        // Only the second dimension passed to computeTargetDimensions below is checked to decide
        // whether to downscale.
        if (!resolution.needsDownscale(src.method_4323())) return src;
        int[] dims = resolution.computeTargetDimensions(src.method_4307(), src.method_4323());
        class_1011 dst = null;
        try {
            // The new image keeps the source's method_4318 value and takes the target dimensions.
            dst = new class_1011(src.method_4318(), dims[0], dims[1], false);
            src.method_4300(0, 0, src.method_4307(), src.method_4323(), dst);
            // The source is closed only after dst has been filled; if anything earlier throws, dst
            // is closed and the still-open source is returned.
            src.close();
            return dst;
        } catch (Throwable t) {
            if (dst != null) dst.close();
            ReimaginedIntro.LOGGER.warn("Runtime NativeImage downscale failed, falling back to original dimensions", t);
            return src;
        }
    }
}
