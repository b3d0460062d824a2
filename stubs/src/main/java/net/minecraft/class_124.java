package net.minecraft;

/** Stand-in for Minecraft's Formatting: the codes the mod uses. */
public enum class_124 {
    field_1080('7'), // GRAY
    field_1063('8'), // DARK_GRAY
    field_1068('f'), // WHITE
    field_1067('l'); // BOLD

    final char code;

    class_124(char code) {
        this.code = code;
    }
}
