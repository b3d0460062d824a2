package net.minecraft;

/** Stand-in for Minecraft's ScreenTexts. */
public final class class_5244 {
    /**
     * Literal English here; Minecraft uses translation keys.
     */
    public static final class_2561 field_24334 = class_2561.method_43470("Done");
    public static final class_2561 field_24335 = class_2561.method_43470("Cancel");

    private class_5244() {
    }
}
