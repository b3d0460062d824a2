package net.minecraft;

/**
 * Stand-in for Minecraft's SplashOverlay: the loading screen with the Mojang logo and a progress
 * bar over a simulated resource reload of RELOAD_MS. When the reload ends it records the time and
 * shows the title screen; a second later it draws that screen under itself while fading out, and
 * a second after that it removes itself.
 */
public class class_425 extends class_4071 {
    private static final class_2960 LOGO = class_2960.method_60656("textures/gui/title/mojangstudios.png");
    private static final long RELOAD_MS = 800L;
    private final class_310 field_18217;
    private long field_17771 = -1L;
    private float field_17770;
    private long reloadStartTime = -1L;

    public class_425(class_310 client) {
        this.field_18217 = client;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int width = context.method_51421();
        int height = context.method_51443();
        long now = class_156.method_658();
        if (this.reloadStartTime == -1L) {
            this.reloadStartTime = now;
        }
        float fade = this.field_17771 > -1L ? (now - this.field_17771) / 1000.0F : -1.0F;
        boolean monochrome = Boolean.TRUE.equals(this.field_18217.field_1690.method_41772().method_41753());
        int background = monochrome ? 0x000000 : 0xEF323D;
        float opacity = 1.0F;
        if (fade >= 1.0F) {
            if (this.field_18217.field_1755 != null) {
                this.field_18217.field_1755.method_47413(context, 0, 0, delta);
            }
            opacity = 1.0F - class_3532.method_15363(fade - 1.0F, 0.0F, 1.0F);
        }
        context.method_25294(0, 0, width, height, (int) Math.ceil(opacity * 255.0F) << 24 | background);

        int logoWidth = (int) (Math.min(width * 0.75, height) * 0.5);
        int logoHeight = logoWidth / 4;
        int centerY = height / 2;
        context.method_51422(1.0F, 1.0F, 1.0F, opacity);
        context.method_25293(LOGO, width / 2 - logoWidth, centerY - logoHeight, logoWidth, logoHeight * 2, -0.0625F, 0.0F, 120, 60, 120, 120);
        context.method_25293(LOGO, width / 2, centerY - logoHeight, logoWidth, logoHeight * 2, 0.0625F, 60.0F, 120, 60, 120, 120);
        context.method_51422(1.0F, 1.0F, 1.0F, 1.0F);

        // Progress here is only elapsed time against the fixed RELOAD_MS; Minecraft takes it from
        // the running resource reload.
        float reloadProgress = Math.min(1.0F, (now - this.reloadStartTime) / (float) RELOAD_MS);
        this.field_17770 = class_3532.method_15363(this.field_17770 * 0.95F + reloadProgress * 0.050000012F, 0.0F, 1.0F);
        int barY = (int) (height * 0.8325);
        if (fade < 1.0F) {
            this.method_18103(context, width / 2 - logoWidth, barY - 5, width / 2 + logoWidth, barY + 5, 1.0F - class_3532.method_15363(fade, 0.0F, 1.0F));
        }
        if (fade >= 2.0F) {
            this.field_18217.method_18502(null);
        }
        // Opening the title screen here is stub behaviour: Minecraft's overlay only records the
        // end time and re-inits the current screen, and the client picks the next screen.
        if (this.field_17771 == -1L && reloadProgress >= 1.0F) {
            this.field_17771 = class_156.method_658();
            this.field_18217.method_1507(new class_442(true));
        }
    }

    private void method_18103(class_332 context, int minX, int minY, int maxX, int maxY, float opacity) {
        int filled = (int) Math.ceil((maxX - minX - 2) * this.field_17770);
        int alpha = Math.round(opacity * 255.0F) << 24;
        context.method_25294(minX + 2, minY + 2, minX + filled, maxY - 2, alpha | 0xFFFFFF);
        context.method_49601(minX, minY, maxX - minX, maxY - minY, alpha | 0xFFFFFF);
    }
}
