package net.minecraft;

/** Stand-in for Minecraft's Overlay: drawn instead of the screen while it is set. */
public abstract class class_4071 implements class_4068 {
}
