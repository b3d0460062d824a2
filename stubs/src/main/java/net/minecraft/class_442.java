package net.minecraft;

/** Stand-in for Minecraft's TitleScreen: panorama, menu buttons, logo, splash, version, copyright. */
public class class_442 extends class_437 {
    private boolean field_18222;
    private long field_17772;
    private final class_8020 logoDrawer = new class_8020();
    private class_8519 splashText;

    public class_442() {
        this(false);
    }

    public class_442(boolean doBackgroundFade) {
        super(class_2561.method_43470("Title Screen"));
        this.field_18222 = doBackgroundFade;
    }

    @Override
    protected void method_25426() {
        if (splashText == null) {
            // A fixed splash is used here, unlike Minecraft, which picks one at random from its
            // splash list.
            splashText = new class_8519("Stand-in splash!");
        }
        int y = field_22790 / 4 + 48;
        int left = field_22789 / 2 - 100;
        // Singleplayer and Multiplayer do nothing here, and the real screen's Realms, language and
        // accessibility buttons are absent.
        method_37063(class_4185.method_46430(class_2561.method_43470("Singleplayer"), b -> { })
                .method_46434(left, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Multiplayer"), b -> { })
                .method_46434(left, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Options..."),
                        b -> field_22787.method_1507(new class_429(this, field_22787.field_1690)))
                .method_46434(left, y + 72 + 12, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Quit Game"), b -> field_22787.stop())
                .method_46434(left + 102, y + 72 + 12, 98, 20).method_46431());
        class_2561 copyright = class_2561.method_43470("Copyright Mojang AB. Do not distribute!");
        int width = field_22793.method_27525(copyright);
        method_37063(new class_7077(field_22789 - width - 2, field_22790 - 10, width, 10, copyright, b -> { }, field_22793));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (this.field_17772 == 0L && this.field_18222) {
            this.field_17772 = class_156.method_658();
        }
        float alpha = 1.0F;
        if (this.field_18222) {
            float progress = (class_156.method_658() - this.field_17772) / 2000.0F;
            if (progress > 1.0F) {
                this.field_18222 = false;
            } else {
                alpha = class_3532.method_37958(progress, 0.5F, 1.0F, 0.0F, 1.0F);
            }
        }
        this.method_57728(context, delta);
        int alphaBits = (int) Math.ceil(alpha * 255.0F) << 24;
        if ((alphaBits & 0xFC000000) != 0) {
            super.method_25394(context, mouseX, mouseY, delta);
            this.logoDrawer.method_48209(context, this.field_22789, alpha);
            this.splashText.method_51453(context, this.field_22789, this.field_22793, alphaBits);
            // A fixed version line, unlike Minecraft, which builds it from the running game's
            // version and mod state.
            context.method_25303(this.field_22793, "Minecraft 1.21.1", 2, this.field_22790 - 10, 0xFFFFFF | alphaBits);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
