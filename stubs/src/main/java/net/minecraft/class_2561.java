package net.minecraft;

/** Stand-in for Minecraft's Text: a literal string; formatting stays in it as § codes. */
public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    default class_5250 method_27661() {
        return new class_5250(getString());
    }

    default class_5481 method_30937() {
        String text = getString();
        return () -> text;
    }

    /** The text without § formatting codes, as the stand-in prints it. */
    static String plain(String text) {
        return text == null ? "" : text.replaceAll("§.", "");
    }
}
