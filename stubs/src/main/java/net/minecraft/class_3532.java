package net.minecraft;

/** Stand-in for Minecraft's MathHelper. */
public final class class_3532 {
    private class_3532() {
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float method_37958(float value, float oldStart, float oldEnd, float newStart, float newEnd) {
        float progress = method_15363((value - oldStart) / (oldEnd - oldStart), 0.0F, 1.0F);
        return newStart + progress * (newEnd - newStart);
    }
}
