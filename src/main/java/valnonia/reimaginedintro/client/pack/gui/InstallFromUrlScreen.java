/*
 * Collects a pack ZIP URL, checks it, and hands it to the parent selection screen to download.
 * Setup builds the URL box and two buttons. Each edit clears any error and enables install only
 * while the text is non-blank. Install normalizes, then validates, the text through
 * OnlinePackRepository. On failure it shows the exception message; on success it starts the
 * download on the parent and switches back to it.
 */
package valnonia.reimaginedintro.client.pack.gui;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

import valnonia.reimaginedintro.client.pack.online.OnlinePackRepository;

public class InstallFromUrlScreen extends class_437 {
    private final IntroPackSelectionScreen parent;
    private class_342 urlBox;
    private class_4185 installButton;
    private String errorText = null;

    public InstallFromUrlScreen(IntroPackSelectionScreen parent) {
        super(class_2561.method_43470("Install Intro Pack from URL"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The width is capped at 340 but keeps a 20-pixel margin on each side, so a 300-wide
        // screen gives a 260-wide box.
        int boxWidth = Math.min(340, this.field_22789 - 40);
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        this.urlBox = new class_342(this.field_22793, centerX - boxWidth / 2, centerY - 12, boxWidth, 20, class_2561.method_43470("Pack ZIP URL"));
        this.urlBox.method_1880(1024);
        this.urlBox.method_47404(class_2561.method_43470("https://github.com/.../releases/download/.../pack.zip").method_27692(class_124.field_1080));
        this.urlBox.method_1863(text -> {
            this.errorText = null;
            // The install button is created further down this method, so the listener must
            // tolerate it still being null.
            if (this.installButton != null) {
                this.installButton.field_22763 = text != null && !text.trim().isEmpty();
            }
        });
        this.method_37063(this.urlBox);
        this.method_48265(this.urlBox);

        // Both buttons split the box width with an 8-pixel gap, so a 340-wide box gives two
        // 166-wide buttons.
        int btnW = (boxWidth - 8) / 2;
        this.installButton = class_4185.method_46430(class_2561.method_43470("Download & Install"), b -> tryStartDownload())
                .method_46434(centerX - boxWidth / 2, centerY + 18, btnW, 20).method_46431();
        // A newly built URL box is empty, so install starts disabled until the listener sees
        // non-blank text.
        this.installButton.field_22763 = false;
        this.method_37063(this.installButton);
        this.method_37063(class_4185.method_46430(class_5244.field_24335, b -> this.method_25419())
                .method_46434(centerX - boxWidth / 2 + btnW + 8, centerY + 18, btnW, 20).method_46431());
    }

    private void tryStartDownload() {
        String normalized = OnlinePackRepository.normalizeUserUrl(this.urlBox.method_1882());
        try {
            // Validate before committing
            OnlinePackRepository.validateHttpUri(normalized);
        } catch (Exception e) {
            // Exceptions without a message still produce visible feedback.
            this.errorText = e.getMessage() != null ? e.getMessage() : "Invalid URL";
            return;
        }
        // The normalized string is passed on, so the exact value that passed validation is what
        // gets downloaded.
        parent.startDirectUrlDownload(normalized);
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        guiGraphics.method_27534(this.field_22793, this.field_22785.method_27661().method_27692(class_124.field_1067), centerX, centerY - 48, 0xFFFFFFFF);
        guiGraphics.method_27534(this.field_22793,
                class_2561.method_43470("§7Paste a direct .zip URL (GitHub Releases, raw link, etc.)"), centerX, centerY - 30, 0xFFAAAAAA);

        // An error stays visible until the next edit of the URL box clears it.
        if (this.errorText != null) {
            guiGraphics.method_27534(this.field_22793, class_2561.method_43470("§c" + this.errorText), centerX, centerY + 46, 0xFFFF5555);
        }
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent without starting any download.
        class_310.method_1551().method_1507(this.parent);
    }
}
