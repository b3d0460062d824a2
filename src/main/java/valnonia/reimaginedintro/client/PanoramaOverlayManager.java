/*
 * Keeps the active intro pack's panorama overlay image loaded as a texture under OVERLAY_ID, and
 * re-registers the six title panorama faces on request. getOverlayTextureId loads lazily and calls
 * reload whenever no texture exists or the active pack id differs from loadedPackId. reload and
 * cleanup are synchronized and share those two fields, and cleanup runs before each load, so at
 * most one overlay texture is held.
 */
package valnonia.reimaginedintro.client;

import java.io.InputStream;
import java.util.Objects;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1049;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

public class PanoramaOverlayManager {

    public static final class_2960 OVERLAY_ID = ReimaginedIntro.id("active_panorama_overlay");
    private static class_1043 dynamicTexture;
    // raw pack id of the overlay currently in the texture manager
    private static String loadedPackId = null;

    public static class_2960 getOverlayTextureId() {
        IntroPack pack = IntroPackManager.getActivePack();
        if (pack == null || !pack.hasPanoramaOverlay()) return null;

        String packId = pack.getId();
        // A pack switch is detected by id. If a load fails, dynamicTexture stays null and the next
        // call tries reload again.
        if (dynamicTexture == null || !Objects.equals(packId, loadedPackId)) {
            reload(pack);
        }
        return dynamicTexture != null ? OVERLAY_ID : null;
    }

    public static synchronized void reload(IntroPack pack) {
        // The previous texture is closed first, so a pack without an overlay, or a failed load,
        // leaves nothing registered from an older pack.
        cleanup();
        if (pack == null || !pack.hasPanoramaOverlay()) return;

        try (InputStream is = pack.openPanoramaOverlay()) {
            if (is == null) return;

            class_1011 img = NativeImageDecoder.decode(is);
            if (img == null) return;

            dynamicTexture = new SmoothDynamicTexture(img.method_4307(), img.method_4323(), false);
            dynamicTexture.method_4526(img);
            dynamicTexture.method_4524();
            class_310.method_1551().method_1531().method_4616(OVERLAY_ID, dynamicTexture);

            // Set only after registration succeeds, so any early return or exception leaves
            // loadedPackId null.
            loadedPackId = pack.getId();
        } catch (Exception e) {
            ReimaginedIntro.LOGGER.error("Failed to load custom panorama overlay from pack: " + pack.getName(), e);
            cleanup();
        }
    }

    public static synchronized void cleanup() {
        if (dynamicTexture != null) {
            dynamicTexture.close();
            dynamicTexture = null;
        }
        loadedPackId = null;
    }

    public static void reloadCubemapTextures(String packName) {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.method_1531() == null) return;

            Runnable reloadCubemap = () -> {
                // Each face gets a fresh texture object under its usual id, panorama_0.png through
                // panorama_5.png, so the texture manager reads the files again.
                for (int i = 0; i < 6; i++) {
                    class_2960 faceId = class_2960.method_60656("textures/gui/title/background/panorama_" + i + ".png");
                    mc.method_1531().method_4616(faceId, new class_1049(faceId));
                }
            };

            // Runs at once when already on the client's own thread, otherwise it is queued through
            // execute. Any failure is logged with packName rather than thrown.
            if (mc.method_18854()) {
                reloadCubemap.run();
            } else {
                mc.execute(reloadCubemap);
            }
        } catch (Throwable t) {
            ReimaginedIntro.LOGGER.error("Failed to reload cubemap textures for pack: " + packName, t);
        }
    }
}
