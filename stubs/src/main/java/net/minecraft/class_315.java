package net.minecraft;

/** Stand-in for Minecraft's GameOptions: full volume, the colourful logo, the key mappings. */
public class class_315 {
    public class_304[] field_1839 = new class_304[0];
    private final class_7172<Boolean> monochromeLogo = new class_7172<>(false);

    public float method_1630(class_3419 category) {
        return 1.0F;
    }

    public class_7172<Boolean> method_41772() {
        return monochromeLogo;
    }
}
