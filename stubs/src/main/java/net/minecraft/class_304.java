package net.minecraft;

/** Stand-in for Minecraft's KeyBinding: a named key mapping bound to one key code. */
public class class_304 {
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    /**
     * Ignores scanCode and the type; Minecraft also matches scan-code bindings when the key code
     * is -1.
     */
    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode != -1 && keyCode == code;
    }

    public class_2561 method_16007() {
        return class_2561.method_43470(class_3675.keyName(code));
    }

    public boolean method_1415() {
        return code == -1;
    }

    public String method_1431() {
        return translationKey;
    }

    public String method_1423() {
        return category;
    }
}
