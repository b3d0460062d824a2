package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/**
 * Stand-in for Minecraft's MinecraftClient: one window of GUI size width x height, a screen, an
 * overlay, a texture and a sound manager, and a task queue run on its thread. Frames and ticks
 * are driven by the console (net.minecraft.client.main.Main).
 */
public class class_310 implements Executor {
    private static class_310 instance;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    private final class_1060 textureManager = new class_1060();
    private final class_1144 soundManager = new class_1144();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private class_4071 overlay;
    public int width = 854;
    public int height = 480;
    public int mouseX = -1;
    public int mouseY = -1;
    public class_332 lastFrame;
    public boolean running = true;
    private long nextTickMs;

    public class_310() {
        instance = this;
        FabricLoaderImpl.INSTANCE.invokeClientEntrypoints();
        method_18502(new class_425(this));
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        if (this.field_1755 != null) {
            this.field_1755.method_25432();
        }
        // A null screen always becomes a new class_442 here, whatever the game state; Minecraft
        // picks the title screen only with no world loaded, and a death screen for a dead player.
        if (screen == null) {
            screen = new class_442();
        }
        this.field_1755 = screen;
        System.out.println("screen " + screen.getClass().getSimpleName() + " \"" + class_2561.plain(screen.getTitle().getString()) + "\"");
        screen.method_25423(this, width, height);
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public void method_18502(class_4071 overlay) {
        if (this.overlay != overlay) {
            System.out.println("overlay " + (overlay == null ? "none" : overlay.getClass().getSimpleName()));
        }
        this.overlay = overlay;
    }

    public class_4071 method_18506() {
        return overlay;
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /**
     * Always queues the task for the next renderFrame; Minecraft's client can run it at once when
     * called on its own thread.
     */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void stop() {
        running = false;
    }

    /** One frame: queued tasks, due ticks, then the overlay or else the screen is drawn. */
    public void renderFrame() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        long now = class_156.method_658();
        if (nextTickMs == 0L) {
            nextTickMs = now;
        }
        for (; nextTickMs <= now; nextTickMs += 50L) {
            if (overlay == null && field_1755 != null) {
                field_1755.method_25393();
            }
        }
        class_332 context = new class_332(this, width, height);
        if (overlay != null) {
            overlay.method_25394(context, mouseX, mouseY, 0.0F);
        } else if (field_1755 != null) {
            field_1755.method_47413(context, mouseX, mouseY, 0.0F);
        }
        lastFrame = context;
    }
}
