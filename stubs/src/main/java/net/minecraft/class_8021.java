package net.minecraft;

/** Stand-in for Minecraft's Widget: something with a position and a size. */
public interface class_8021 {
    void method_48229(int x, int y);

    int method_46426();

    int method_46427();

    int method_25368();

    int method_25364();
}
