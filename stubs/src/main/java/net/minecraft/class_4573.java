package net.minecraft;

/** Stand-in for blaze3d's RenderCall: work queued for the render thread. */
@FunctionalInterface
public interface class_4573 {
    void execute();
}
