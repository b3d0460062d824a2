package net.minecraft;

/** Stand-in for Minecraft's LogoDrawer: draws the game's title logo. */
public class class_8020 {
    private static final class_2960 LOGO = class_2960.method_60656("textures/gui/title/minecraft.png");

    public void method_48209(class_332 context, int screenWidth, float alpha) {
        method_48210(context, screenWidth, alpha, 30);
    }

    public void method_48210(class_332 context, int screenWidth, float alpha, int y) {
        context.method_51422(1.0F, 1.0F, 1.0F, alpha);
        // Minecraft also draws the edition banner under the logo; only the logo is drawn here.
        context.method_25290(LOGO, screenWidth / 2 - 128, y, 0.0F, 0.0F, 256, 44, 256, 64);
        context.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
