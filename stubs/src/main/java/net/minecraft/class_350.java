package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's EntryListWidget: rows of equal height from the top (no scrolling). */
public abstract class class_350<E extends class_350.class_351<E>> extends class_339 implements class_4069 {
    protected final class_310 client;
    protected final int itemHeight;
    protected boolean field_22744 = true;
    private final List<E> children = new ArrayList<>();
    private E focused;

    public class_350(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43473());
        this.client = client;
        this.itemHeight = itemHeight;
    }

    public int method_25322() {
        return 220;
    }

    protected int method_25329() {
        return method_46426() + field_22758 / 2 + 124;
    }

    public int method_31383() {
        return getRowLeft() + method_25322();
    }

    public int getRowLeft() {
        return method_46426() + field_22758 / 2 - method_25322() / 2 + 2;
    }

    protected int method_25321(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected void method_25339() {
        children.clear();
        focused = null;
    }

    @Override
    public List<E> method_25396() {
        return children;
    }

    public E method_25336() {
        return focused;
    }

    @Override
    public class_364 method_25399() {
        return method_25336();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void method_25395(class_364 focused) {
        this.focused = (E) focused;
    }

    /**
     * Draws only the entries, with no scroll bar as Minecraft's list has; a row whose top lies
     * below the list's bottom is skipped with every row after it, and since nothing scrolls, such
     * rows can never be shown or clicked.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int left = getRowLeft();
        for (int i = 0; i < children.size(); i++) {
            int top = method_46427() + 4 + i * itemHeight;
            if (top > method_46427() + height) {
                break;
            }
            boolean hovered = mouseX >= left && mouseX < left + method_25322() && mouseY >= top && mouseY < top + itemHeight;
            children.get(i).method_25343(context, i, top, left, method_25322(), itemHeight - 4, mouseX, mouseY, hovered, delta);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int center = method_46426() + field_22758 / 2;
        int row = (int) Math.floor(mouseY - method_46427() - 4) / itemHeight;
        if (!method_25405(mouseX, mouseY) || mouseX < center - method_25322() / 2 || mouseX > center + method_25322() / 2
                || mouseY < method_46427() + 4 || row >= children.size()) {
            return false;
        }
        E entry = children.get(row);
        if (entry.method_25402(mouseX, mouseY, button)) {
            method_25395(entry);
            return true;
        }
        return false;
    }

    /** Stand-in for EntryListWidget.Entry. */
    public abstract static class class_351<E extends class_351<E>> implements class_364 {
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                                          int mouseX, int mouseY, boolean hovered, float tickDelta);
    }
}
