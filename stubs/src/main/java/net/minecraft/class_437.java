package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's Screen: holds widgets, draws them and passes input on. */
public abstract class class_437 implements class_4069, class_4068 {
    private static final class_766 PANORAMA = new class_766();
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private List<class_5481> tooltip;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 getTitle() {
        return field_22785;
    }

    /** Sets the screen up for the window size; called when the screen is shown and on resize. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        method_57728(context, delta);
        // Minecraft draws the panorama only when no world is loaded and then blurs and darkens it;
        // here the panorama always draws, and a flat translucent fill takes the place of the blur
        // and darkening.
        context.method_25294(0, 0, field_22789, field_22790, 0x7F000000);
    }

    public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        method_25394(context, mouseX, mouseY, delta);
        if (tooltip != null) {
            for (class_5481 line : tooltip) {
                // Tooltip lines go into the context's record as text rather than being drawn, as
                // Minecraft would draw them.
                context.record("tooltip \"" + class_2561.plain(line.asString()) + "\"");
            }
            tooltip = null;
        }
    }

    protected void method_57728(class_332 context, float delta) {
        PANORAMA.method_3317(context, field_22789, field_22790, 1.0F, delta);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return class_4069.super.method_25404(keyCode, scanCode, modifiers);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    public void method_25393() {
    }

    public boolean method_25422() {
        return true;
    }

    public void method_29638(List<Path> paths) {
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        children.remove(child);
        if (child instanceof class_4068 drawable) {
            drawables.remove(drawable);
        }
    }

    protected void method_48265(class_364 element) {
        method_25395(element);
    }

    public void method_47414(List<class_5481> tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    @Override
    public class_364 method_25399() {
        return focused;
    }

    @Override
    public void method_25395(class_364 focused) {
        this.focused = focused;
    }
}
