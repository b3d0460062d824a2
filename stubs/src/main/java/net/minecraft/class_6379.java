package net.minecraft;

/** Stand-in for Minecraft's Selectable (narration is not simulated). */
public interface class_6379 {
}
