package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Stand-in for Minecraft's ThreePartsLayoutWidget: a body centred on the screen, a footer below. */
public class class_8132 {
    private final class_437 screen;
    private class_7845 body;
    private class_339 footer;

    public class_8132(class_437 screen) {
        this.screen = screen;
    }

    public <T extends class_8021> T method_48999(T body) {
        this.body = (class_7845) body;
        return body;
    }

    public <T extends class_339> T addFooter(T footer) {
        this.footer = footer;
        return footer;
    }

    /** Places the parts and hands every widget to the consumer. */
    public void arrange(Consumer<class_339> consumer) {
        List<class_339> all = new ArrayList<>();
        if (body != null) {
            body.method_48229((screen.field_22789 - body.method_25368()) / 2, 33 + 4);
            all.addAll(body.children());
        }
        if (footer != null) {
            footer.method_48229((screen.field_22789 - footer.method_25368()) / 2, screen.field_22790 - 33 + 6);
            all.add(footer);
        }
        all.forEach(consumer);
    }
}
