package net.minecraft;

/** Stand-in for Minecraft's OptionsScreen: a grid of buttons in a three-part layout. */
public class class_429 extends class_437 {
    private final class_437 parent;

    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43470("Options"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        class_8132 layout = new class_8132(this);
        class_7845 grid = new class_7845();
        class_7845.class_7939 adder = grid.createAdder(2);
        // These buttons do nothing, and the grid holds just four of the real screen's entries, so
        // no sub-screen ever opens.
        adder.method_47612(class_4185.method_46430(class_2561.method_43470("Skin Customization..."), b -> { }).method_46431());
        adder.method_47612(class_4185.method_46430(class_2561.method_43470("Music & Sounds..."), b -> { }).method_46431());
        adder.method_47612(class_4185.method_46430(class_2561.method_43470("Video Settings..."), b -> { }).method_46431());
        adder.method_47612(class_4185.method_46430(class_2561.method_43470("Controls..."), b -> { }).method_46431());
        layout.method_48999(grid);
        layout.addFooter(class_4185.method_46430(class_5244.field_24334, b -> this.method_25419()).method_46432(200).method_46431());
        layout.arrange(this::method_37063);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
