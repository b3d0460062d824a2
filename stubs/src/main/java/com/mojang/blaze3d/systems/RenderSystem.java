package com.mojang.blaze3d.systems;

import net.minecraft.class_310;
import net.minecraft.class_4573;

/** Stand-in for blaze3d's RenderSystem: render calls are queued on the client, blending is a flag. */
public final class RenderSystem {
    public static boolean blend;

    private RenderSystem() {
    }

    public static void recordRenderCall(class_4573 call) {
        class_310.method_1551().execute(call::execute);
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static boolean isOnRenderThreadOrInit() {
        class_310 client = class_310.method_1551();
        return client == null || client.method_18854();
    }
}
