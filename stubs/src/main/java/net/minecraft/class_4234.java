package net.minecraft;

import java.io.Closeable;

/** Stand-in for Minecraft's AudioStream. */
public interface class_4234 extends Closeable {
    /** Where the stream came from, its length and its CRC-32, as the sound command prints them. */
    String describe();
}
