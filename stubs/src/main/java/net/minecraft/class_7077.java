package net.minecraft;

/** Stand-in for Minecraft's PressableTextWidget: a button drawn as plain text. */
public class class_7077 extends class_4185 {
    public class_7077(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, class_327 textRenderer) {
        super(x, y, width, height, message, onPress);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Hover adds no underline here, unlike Minecraft.
        context.method_27535(class_310.method_1551().field_1772, method_25369(), method_46426(), method_46427(), 0xFFFFFFFF);
    }
}
