package net.minecraft;

/** Stand-in for Minecraft's MutableText: formatting is kept as leading § codes. */
public final class class_5250 implements class_2561 {
    private String text;

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_27692(class_124 formatting) {
        this.text = "§" + formatting.code + this.text;
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (int i = formattings.length - 1; i >= 0; i--) {
            method_27692(formattings[i]);
        }
        return this;
    }

    /**
     * getString keeps the § codes here; Minecraft's returns the text without formatting.
     */
    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
