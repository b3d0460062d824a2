package net.minecraft;

/** Stand-in for Minecraft's SimpleOption: holds one value. */
public class class_7172<T> {
    private final T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }

    /** Stand-in for SimpleOption.TooltipFactory. */
    @FunctionalInterface
    public interface class_7277<T> {
        class_7919 apply(T value);
    }
}
