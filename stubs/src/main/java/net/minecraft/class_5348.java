package net.minecraft;

/** Stand-in for Minecraft's StringVisitable (see stubs/README.md): plain text only. */
public interface class_5348 {
    String getString();
}
