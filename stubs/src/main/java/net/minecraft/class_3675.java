package net.minecraft;

/** Stand-in for Minecraft's InputUtil. */
public final class class_3675 {
    private class_3675() {
    }

    /** Stand-in for InputUtil.Type. */
    public enum class_307 {
        field_1668 // KEYSYM
    }

    /** The GLFW key code for a name such as F7, ESC or ENTER, or the number itself. */
    public static int keyCode(String name) {
        String upper = name.toUpperCase(java.util.Locale.ROOT);
        if (upper.matches("F\\d+")) {
            return 289 + Integer.parseInt(upper.substring(1));
        }
        return switch (upper) {
            case "ESC", "ESCAPE" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            default -> Integer.parseInt(name);
        };
    }

    public static String keyName(int code) {
        return code >= 290 && code <= 314 ? "F" + (code - 289) : code == 256 ? "Escape" : String.valueOf(code);
    }
}
