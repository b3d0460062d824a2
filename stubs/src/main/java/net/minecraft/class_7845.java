package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's GridWidget: cells 150 wide with 8 between, filled row by row. */
public class class_7845 implements class_8021 {
    private static final int CELL = 150;
    private static final int GAP = 8;
    private final List<class_339> children = new ArrayList<>();
    private final List<int[]> cells = new ArrayList<>();
    private int columns = 1;
    private int x;
    private int y;
    private int rows;

    public class_7939 createAdder(int columns) {
        this.columns = columns;
        return new class_7939();
    }

    public List<class_339> children() {
        return children;
    }

    @Override
    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
        for (int i = 0; i < children.size(); i++) {
            int[] cell = cells.get(i);
            // Rows are a fixed 24 apart here; Minecraft sizes rows and columns from the children
            // and the spacing set on the grid.
            children.get(i).method_48229(x + cell[0] * (CELL + GAP), y + cell[1] * 24);
        }
    }

    @Override
    public int method_46426() {
        return x;
    }

    @Override
    public int method_46427() {
        return y;
    }

    @Override
    public int method_25368() {
        return columns * CELL + (columns - 1) * GAP;
    }

    @Override
    public int method_25364() {
        return rows * 24;
    }

    /** Stand-in for GridWidget.Adder. */
    public class class_7939 {
        private int column;
        private int row;

        public <T extends class_8021> T method_47612(T widget) {
            return method_47613(widget, 1);
        }

        public <T extends class_8021> T method_47613(T widget, int occupiedColumns) {
            if (column + occupiedColumns > columns) {
                column = 0;
                row++;
            }
            // The cast means only class_339 widgets can be added, where Minecraft's grid takes any
            // widget, nested layouts included.
            children.add((class_339) widget);
            cells.add(new int[]{column, row});
            column += occupiedColumns;
            rows = row + 1;
            return widget;
        }
    }
}
