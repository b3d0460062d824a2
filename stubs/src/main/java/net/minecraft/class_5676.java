package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/** Stand-in for Minecraft's CyclingButtonWidget: a click moves to the next value. */
public class class_5676<T> extends class_339 {
    private final class_2561 optionText;
    private final List<T> values;
    private final Function<T, class_2561> valueToText;
    private final class_7172.class_7277<T> tooltipFactory;
    private final class_5678<T> callback;
    private final boolean omitKeyText;
    private T value;

    private class_5676(int x, int y, int width, int height, class_2561 optionText, class_5677<T> builder, class_5678<T> callback) {
        super(x, y, width, height, optionText);
        this.optionText = optionText;
        this.values = builder.values;
        this.valueToText = builder.valueToText;
        this.tooltipFactory = builder.tooltipFactory;
        this.omitKeyText = builder.omitKeyText;
        this.callback = callback;
        method_32605(builder.initial != null ? builder.initial : values.get(0));
    }

    public static class_5677<Boolean> method_32607(class_2561 on, class_2561 off) {
        return new class_5677<Boolean>(value -> value ? on : off).method_32620(List.of(true, false));
    }

    public static <T> class_5677<T> method_32606(Function<T, class_2561> valueToText) {
        return new class_5677<>(valueToText);
    }

    public void method_32605(T value) {
        this.value = value;
        class_2561 valueText = valueToText.apply(value);
        method_25355(omitKeyText ? valueText : class_2561.method_43470(optionText.getString() + ": " + valueText.getString()));
        method_47400(tooltipFactory != null ? tooltipFactory.apply(value) : null);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // Every click steps forward here; Minecraft steps back when Shift is held and also cycles
        // on mouse scroll.
        int next = (values.indexOf(value) + 1) % values.size();
        method_32605(values.get(next));
        callback.onValueChange(this, value);
    }

    /** Stand-in for CyclingButtonWidget.UpdateCallback. */
    @FunctionalInterface
    public interface class_5678<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    /** Stand-in for CyclingButtonWidget.Builder. */
    public static class class_5677<T> {
        private final Function<T, class_2561> valueToText;
        private List<T> values = new ArrayList<>();
        private T initial;
        private class_7172.class_7277<T> tooltipFactory;
        private boolean omitKeyText;

        class_5677(Function<T, class_2561> valueToText) {
            this.valueToText = valueToText;
        }

        public class_5677<T> method_32619(T value) {
            this.initial = value;
            return this;
        }

        public class_5677<T> method_32618(class_7172.class_7277<T> tooltipFactory) {
            this.tooltipFactory = tooltipFactory;
            return this;
        }

        /**
         * Only a plain list is kept; Minecraft's builder can also switch to alternate values while
         * Alt is held.
         */
        public class_5677<T> method_32620(Collection<T> values) {
            this.values = new ArrayList<>(values);
            return this;
        }

        public class_5677<T> method_32616() {
            this.omitKeyText = true;
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 optionText, class_5678<T> callback) {
            return new class_5676<>(x, y, width, height, optionText, this, callback);
        }
    }
}
