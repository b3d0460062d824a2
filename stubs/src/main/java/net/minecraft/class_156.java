package net.minecraft;

import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for Minecraft's Util. */
public class class_156 {
    private static final ExecutorService DOWNLOAD_WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Download-Worker");
        t.setDaemon(true);
        return t;
    });

    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    /**
     * Always reports Linux here, whatever the host, unlike Minecraft, which detects the running
     * system.
     */
    public static class_158 method_668() {
        return class_158.LINUX;
    }

    public static ExecutorService method_55473() {
        return DOWNLOAD_WORKER;
    }

    /** Stand-in for Util.OperatingSystem: opening a folder prints the path it would open. */
    public enum class_158 {
        LINUX;

        public void method_60932(Path path) {
            System.out.println("open-folder " + path.toAbsolutePath());
        }
    }
}
