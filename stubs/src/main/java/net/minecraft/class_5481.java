package net.minecraft;

/** Stand-in for Minecraft's OrderedText: one line of text ready to draw. */
public interface class_5481 {
    String asString();
}
