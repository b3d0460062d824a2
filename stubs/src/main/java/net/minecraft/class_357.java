package net.minecraft;

/** Stand-in for Minecraft's SliderWidget: a value from 0 to 1. */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    /** Sets the value as dragging the handle there would. */
    public void setValue(double value) {
        double old = this.field_22753;
        this.field_22753 = class_3532.method_15363((float) value, 0.0F, 1.0F);
        if (old != this.field_22753) {
            method_25344();
        }
        method_25346();
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        setValue((mouseX - (method_46426() + 4)) / (field_22758 - 8));
    }
}
