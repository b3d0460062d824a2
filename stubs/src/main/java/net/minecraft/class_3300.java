package net.minecraft;

/** Stand-in for Minecraft's ResourceManager: resources are read from the classpath's assets/. */
public interface class_3300 {
}
