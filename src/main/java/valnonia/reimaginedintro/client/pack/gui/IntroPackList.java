/*
 * Shows intro packs as a scrolling grid of cards, built either from installed packs or from an
 * online listing. setEntries or setRemoteEntries wraps each pack in a PackCard, and rebuildRows
 * splits the cards into GridRowEntry rows of getColumnCount() cards each. When a row renders, it
 * works out card bounds from the list width. Each card then reads the manager and download state
 * again, relabels its three buttons, shows or hides them and lays them out before drawing its
 * thumbnail, badges, text and border. Button presses run Runnables that call back into the
 * IntroPackSelectionScreen that each card and row holds.
 */
package valnonia.reimaginedintro.client.pack.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_5481;
import net.minecraft.class_6379;
import net.minecraft.class_7919;

import valnonia.reimaginedintro.client.pack.FrameCacheManager;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;
import valnonia.reimaginedintro.client.pack.online.OnlinePackRepository;
import valnonia.reimaginedintro.client.pack.online.RemoteIntroPack;

import org.jetbrains.annotations.Nullable;

/**
 * A scrollable card grid for the IntroPackSelectionScreen.
 * Supports both local and remote (online) pack display.
 *
 * Layout: a single element list where each row contains multiple cards side-by-side,
 * with per-card buttons and hover tooltips.
 */
public class IntroPackList extends class_4265<IntroPackList.GridRowEntry> {

    // -------------------------------------------------------------------------
    // Layout constants
    // -------------------------------------------------------------------------

    // Virtual texture size used to express cropped UV coordinates as integers
    private static final int UV_SCALE = 10000;

    // -------------------------------------------------------------------------
    // Card (cell) sub-widget – supports both local and remote entries
    // -------------------------------------------------------------------------

    public static class PackCard {
        /**
         * Height of the bottom info band. Both layoutButtons and render measure it up from the
         * card's bottom edge, so changing it moves the text rows and the buttons together.
         */
        private static final int OVERLAY_HEIGHT = 53;
        /**
         * Distance from the top of the overlay band to the button row. It sits below the name row
         * at +5 and the author row at +16.
         */
        private static final int BUTTON_OFFSET_Y = 29;

        private final IntroPackSelectionScreen screen;
        /**
         * Exactly one of localPack and remotePack is non-null, because the private constructor is
         * reached only through forLocal and forRemote. Render and the tooltip code choose their
         * data source by testing remotePack.
         */
        private final IntroPack             localPack;   // null for remote entries
        private final RemoteIntroPack       remotePack;  // null for local entries
        private final class_4185            primaryButton;
        private final class_4185            secondaryButton;
        private final class_4185            uninstallButton;
        /**
         * Filled once in the constructor with the three buttons. GridRowEntry copies these into
         * its own lists when it is built, so a button added later would not reach the row.
         */
        private final List<class_364>       children   = new ArrayList<>();
        private final List<class_6379>      narratables = new ArrayList<>();

        /**
         * The button lambdas read these fields at press time, so syncButtonsState can change what
         * a button does each frame without rebuilding it. They stay no-ops until the first sync.
         */
        private Runnable    primaryAction   = () -> {};
        private Runnable    secondaryAction = () -> {};
        private Runnable    uninstallAction = () -> {};
        /**
         * Card rectangle in screen coordinates, set by updateBounds. It stays zero until a row
         * first lays the card out.
         */
        private int         x, y, width, height;

        private PackCard(IntroPackSelectionScreen screen, IntroPack localPack, RemoteIntroPack remotePack) {
            this.screen     = screen;
            this.localPack  = localPack;
            this.remotePack = remotePack;

            // The initial sizes are placeholders; layoutButtons moves and resizes every button
            // once the card bounds are known.
            this.primaryButton = class_4185.method_46430(
                    class_2561.method_43470("Select"),
                    b -> primaryAction.run()
            ).method_46434(0, 0, 50, 20).method_46431();

            this.secondaryButton = class_4185.method_46430(
                    class_2561.method_43470("Preview"),
                    b -> secondaryAction.run()
            ).method_46434(0, 0, 50, 20).method_46431();

            // The uninstall button is a fixed 20-pixel square at the right end of the button row.
            // Its flags are set only by configureUninstallButton.
            this.uninstallButton = class_4185.method_46430(
                    class_2561.method_43470("§c✕"),
                    b -> uninstallAction.run()
            ).method_46434(0, 0, 20, 20)
             .method_46436(class_7919.method_47407(class_2561.method_43470("Uninstall pack")))
             .method_46431();

            // The buttons are kept in primary, secondary, uninstall order, and GridRowEntry keeps
            // that order when it joins the lists of its cards.
            children.add(primaryButton);
            narratables.add(primaryButton);
            children.add(secondaryButton);
            narratables.add(secondaryButton);
            children.add(uninstallButton);
            narratables.add(uninstallButton);
        }

        public static PackCard forLocal(IntroPackSelectionScreen screen, IntroPack pack) {
            return new PackCard(screen, pack, null);
        }

        public static PackCard forRemote(IntroPackSelectionScreen screen, RemoteIntroPack remote) {
            return new PackCard(screen, null, remote);
        }

        /** Resolve the installed IntroPack for this card (null if remote and not installed). */
        public IntroPack resolveInstalledPack() {
            if (localPack != null) return localPack;
            // A remote card counts as installed when IntroPackManager holds a pack with the same
            // id, so the result follows whatever the manager has at call time.
            return remotePack != null ? IntroPackManager.getPack(remotePack.getId()) : null;
        }

        public List<class_364> children() {
            return children;
        }

        public List<class_6379> narratables() {
            return narratables;
        }

        /**
         * GridRowEntry calls this before rendering and before handling clicks. It syncs button
         * state first because layoutButtons reads the field_22764 flags that the sync sets.
         */
        public void updateBounds(int x, int y, int width, int height) {
            this.x      = x;
            this.y      = y;
            this.width  = width;
            this.height = height;

            syncButtonsState();
            layoutButtons();
        }

        /**
         * Worked example for width 161 with all three buttons shown: availBtnW is 149, and the
         * uninstall button plus a 4-pixel gap leave 125. The extra gap between the two main
         * buttons leaves 121, so primary gets 60 and secondary 61, with the uninstall button at
         * contentX + 129.
         */
        private void layoutButtons() {
            int overlayY   = y + height - OVERLAY_HEIGHT;
            int btnY       = overlayY + BUTTON_OFFSET_Y;
            int contentX   = x + 6;
            int availBtnW  = width - 12;
            int gap        = 4;

            // When the uninstall button's field_22764 flag is false, no space or gap is reserved
            // for it and the main buttons take the full width.
            int uninstallW = uninstallButton.field_22764 ? 20 : 0;
            int mainAvailW = uninstallButton.field_22764 ? availBtnW - uninstallW - gap : availBtnW;

            if (secondaryButton.field_22764) {
                mainAvailW -= gap;
                // An odd width gives the extra pixel to the secondary button, so the two together
                // fill mainAvailW exactly.
                int btnW = mainAvailW / 2;
                int secondBtnW = mainAvailW - btnW;

                primaryButton.method_48229(contentX, btnY);
                primaryButton.method_25358(btnW);
                primaryButton.method_53533(20);

                secondaryButton.method_48229(contentX + btnW + gap, btnY);
                secondaryButton.method_25358(secondBtnW);
                secondaryButton.method_53533(20);
            } else {
                primaryButton.method_48229(contentX, btnY);
                primaryButton.method_25358(mainAvailW);
                primaryButton.method_53533(20);

                // A hidden button is collapsed to a zero-size rectangle at the origin instead of
                // keeping its last position.
                secondaryButton.method_48229(0, 0);
                secondaryButton.method_25358(0);
                secondaryButton.method_53533(0);
            }

            if (uninstallButton.field_22764) {
                uninstallButton.method_48229(contentX + availBtnW - uninstallW, btnY);
                uninstallButton.method_25358(uninstallW);
                uninstallButton.method_53533(20);
            } else {
                uninstallButton.method_48229(0, 0);
                uninstallButton.method_25358(0);
                uninstallButton.method_53533(0);
            }
        }

        /**
         * Both flags of the uninstall button follow IntroPackManager.canUninstall. When the button
         * is hidden, its action is reset to a no-op, so the lambda no longer refers to a pack
         * configured earlier.
         */
        private void configureUninstallButton(IntroPack installedPack) {
            boolean show = IntroPackManager.canUninstall(installedPack);
            uninstallButton.field_22764 = show;
            uninstallButton.field_22763 = show;
            uninstallAction = show ? (() -> screen.confirmUninstallPack(installedPack)) : () -> {};
        }

        /**
         * Picks labels, flags, tooltips and actions from current state, and runs on every render
         * and every updateBounds. Remote cards are checked in a fixed order: downloading,
         * installing, installed (with or without an update), failed, then plain Download. So a
         * download in progress replaces an installed copy's Select and Preview buttons.
         */
        private void syncButtonsState() {
            if (remotePack == null) {
                // ---- Local pack ----
                boolean isActive = isPackActive(localPack);
                // For the pack that IntroPackManager reports active, the primary button shows the
                // active label with field_22763 cleared. Any other local pack gets Select.
                if (isActive) {
                    primaryButton.field_22763 = false;
                    primaryButton.method_25355(class_2561.method_43470("§aActive ✔"));
                } else {
                    primaryButton.field_22763 = true;
                    primaryButton.method_25355(class_2561.method_43470("Select"));
                }
                primaryButton.method_47400(null);
                primaryAction = () -> screen.selectPack(localPack);
                // Preview is offered only when the pack has an intro. Otherwise the secondary
                // button is hidden and layoutButtons gives the primary button the full width.
                if (localPack.hasIntro()) {
                    secondaryButton.field_22764 = true;
                    secondaryButton.field_22763 = true;
                    secondaryButton.method_25355(class_2561.method_43470("Preview"));
                    secondaryButton.method_47400(null);
                    secondaryAction = () -> screen.previewPack(localPack);
                } else {
                    secondaryButton.field_22764 = false;
                    secondaryButton.field_22763 = false;
                }
                // A local card passes its own pack, so uninstall visibility is decided per pack.
                // The return skips every remote branch.
                configureUninstallButton(localPack);
                return;
            }

            // ---- Remote pack ----
            OnlinePackRepository.DownloadProgress prog = OnlinePackRepository.getDownloadProgress(remotePack.getId());

            // prog is null when the repository returns no record for this id, so every status
            // check tests for null first.
            if (prog != null && prog.status == OnlinePackRepository.Status.DOWNLOADING) {
                int pct = prog.getPercent();
                // A negative percent shows the generic label. Otherwise, for example, 42 gives
                // "Downloading 42%".
                String label = pct >= 0 ? "Downloading " + pct + "%" : "Downloading...";
                primaryButton.field_22763 = false;
                primaryButton.method_25355(class_2561.method_43470("§b" + label));
                primaryButton.method_47400(null);
                secondaryButton.field_22764 = false;
                secondaryButton.field_22763 = false;
                // During a download, uninstall is configured with null, so its state comes from
                // canUninstall(null) rather than from any installed copy.
                configureUninstallButton(null);
                return;
            }

            if (prog != null && prog.status == OnlinePackRepository.Status.INSTALLING) {
                primaryButton.field_22763 = false;
                primaryButton.method_25355(class_2561.method_43470("§eInstalling..."));
                primaryButton.method_47400(null);
                secondaryButton.field_22764 = false;
                secondaryButton.field_22763 = false;
                configureUninstallButton(null);
                return;
            }

            // From here on, the card shows an installed copy whenever the manager has one, even if
            // the repository still holds a FAILED record for the id.
            IntroPack installed = IntroPackManager.getPack(remotePack.getId());
            if (installed != null) {
                // When isNewerVersion reports the listing as newer than the installed manifest,
                // primary becomes Update and Select moves to the secondary slot. Preview is not
                // offered in that state.
                boolean hasUpdate = RemoteIntroPack.isNewerVersion(
                        installed.getManifest().getVersion(),
                        remotePack.getVersion()
                );
                boolean isActive = isPackActive(installed);

                if (hasUpdate) {
                    primaryButton.field_22763 = true;
                    primaryButton.method_25355(class_2561.method_43470("§eUpdate"));
                    // The tooltip names both versions; for example, installed 1.0 and listing 1.2
                    // give "Update v1.0 → v1.2".
                    primaryButton.method_47400(class_7919.method_47407(class_2561.method_43470(
                            "Update v" + installed.getManifest().getVersion()
                                    + " → v" + remotePack.getVersion())));
                    primaryAction = () -> screen.downloadRemotePack(remotePack);

                    secondaryButton.field_22764 = true;
                    // Secondary gets field_22763 only when the installed copy is not the active
                    // pack.
                    secondaryButton.field_22763 = !isActive;
                    secondaryButton.method_25355(class_2561.method_43470(isActive ? "§aActive ✔" : "Select"));
                    secondaryButton.method_47400(null);
                    secondaryAction = () -> screen.selectPack(installed);
                } else {
                    primaryButton.field_22763 = !isActive;
                    primaryButton.method_25355(class_2561.method_43470(isActive ? "§aActive ✔" : "Select"));
                    primaryButton.method_47400(null);
                    primaryAction = () -> screen.selectPack(installed);

                    if (installed.hasIntro()) {
                        secondaryButton.field_22764 = true;
                        secondaryButton.field_22763 = true;
                        secondaryButton.method_25355(class_2561.method_43470("Preview"));
                        secondaryButton.method_47400(null);
                        secondaryAction = () -> screen.previewPack(installed);
                    } else {
                        secondaryButton.field_22764 = false;
                        secondaryButton.field_22763 = false;
                    }
                }
                configureUninstallButton(installed);
                return;
            }

            // FAILED is reached only for packs that are not installed. Primary retries the
            // download and its tooltip shows the repository's error text, or a default message
            // when errorMessage is null.
            if (prog != null && prog.status == OnlinePackRepository.Status.FAILED) {
                primaryButton.field_22763 = true;
                primaryButton.method_25355(class_2561.method_43470("§cRetry Download"));
                String err = prog.errorMessage != null ? prog.errorMessage : "Download failed";
                primaryButton.method_47400(class_7919.method_47407(class_2561.method_43470("§c" + err)));
                primaryAction = () -> screen.downloadRemotePack(remotePack);
                secondaryButton.field_22764 = false;
                secondaryButton.field_22763 = false;
                configureUninstallButton(null);
                return;
            }

            primaryButton.field_22763 = true;
            primaryButton.method_25355(class_2561.method_43470("Download"));
            // Resets any error tooltip left over from a pass through the FAILED branch.
            primaryButton.method_47400(null);
            primaryAction = () -> screen.downloadRemotePack(remotePack);
            secondaryButton.field_22764 = false;
            secondaryButton.field_22763 = false;
            configureUninstallButton(null);
        }

        /**
         * Compares by id, not identity, so a remote card's installed copy matches the active pack
         * even when they are different objects. It returns false when either side is null.
         */
        private static boolean isPackActive(IntroPack pack) {
            return pack != null
                    && IntroPackManager.getActivePack() != null
                    && IntroPackManager.getActivePack().getId().equals(pack.getId());
        }

        /**
         * Half-open bounds: the points at x + width and y + height fall outside the card.
         */
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width
                    && mouseY >= y && mouseY < y + height;
        }

        /**
         * Draws in layers: background, cropped thumbnail or placeholder, badges, overlay band with
         * progress strip, text rows, buttons and border. It then hands the hover tooltip to the
         * screen, and later layers paint over earlier ones.
         */
        public void render(class_332 context, int mouseX, int mouseY, float delta) {
            class_327 tr = class_310.method_1551().field_1772;

            // Syncs and lays out again so labels and the progress strip reflect state that changed
            // since the last updateBounds, such as the download percent.
            syncButtonsState();
            layoutButtons();

            // Resolve the installed pack (if any) and the card state
            IntroPack installed = resolveInstalledPack();
            boolean isActive    = isPackActive(installed);
            boolean isCardHovered = isMouseOver(mouseX, mouseY);

            // Common display fields — from whichever side has data
            String dispName   = remotePack != null ? remotePack.getName()          : localPack.getName();
            String dispAuthor = remotePack != null ? remotePack.getAuthor()        : localPack.getManifest().getAuthor();
            String dispVer    = remotePack != null ? remotePack.getVersion()       : localPack.getManifest().getVersion();
            String dispDesc   = remotePack != null ? remotePack.getDescription()   : localPack.getManifest().getDescription();
            int    dispFps    = remotePack != null ? remotePack.getFps()           : localPack.getFps();

            // 1. Render Main Card Backgrounds
            context.method_25294(x, y, x + width, y + height, 0xFF141414); // solid background

            // 2. Thumbnail Render
            class_2960 thumb = remotePack != null ? screen.getRemoteThumbnailId(remotePack)
                                                  : screen.getThumbnailId(localPack.getId());
            if (thumb != null) {
                // Crops an assumed 16:9 source to the cell's aspect ratio around the centre. For a
                // 161x134 card, the cell ratio of about 1.20 is below 1.78, so about 0.68 of the
                // width stays visible and about 0.16 is cut from each side while v is left whole.
                float cellAspectRatio = (float) width / height;
                float sourceWidth  = 1920f;
                float sourceHeight = 1080f;
                float sourceAspectRatio = sourceWidth / sourceHeight;
                float u0 = 0f;
                float u1 = 1f;
                float v0 = 0f;
                float v1 = 1f;

                if (cellAspectRatio > sourceAspectRatio) {
                    // A cell wider than 16:9 keeps the full width and trims equal strips off the
                    // top and bottom instead.
                    float visibleHeightRatio = sourceAspectRatio / cellAspectRatio;
                    float vCrop = (1f - visibleHeightRatio) * 0.5f;
                    v0 = vCrop;
                    v1 = 1f - vCrop;
                } else if (cellAspectRatio < sourceAspectRatio) {
                    float visibleWidthRatio = cellAspectRatio / sourceAspectRatio;
                    float uCrop = (1f - visibleWidthRatio) * 0.5f;
                    u0 = uCrop;
                    u1 = 1f - uCrop;
                }

                // The fractions are scaled into the UV_SCALE virtual texture so the integer region
                // arguments keep four-digit precision. For the example above this gives an offset
                // of about 1621 and a width of about 6758 out of 10000, and Math.max keeps a
                // region from rounding to zero.
                float uOffset   = u0 * UV_SCALE;
                float vOffset   = v0 * UV_SCALE;
                int   uWidth    = Math.max(1, Math.round((u1 - u0) * UV_SCALE));
                int   vHeight   = Math.max(1, Math.round((v1 - v0) * UV_SCALE));

                // Blending is switched on only for the thumbnail draw and switched off again right
                // after it.
                RenderSystem.enableBlend();
                context.method_25293(thumb, x, y, width, height, uOffset, vOffset, uWidth, vHeight, UV_SCALE, UV_SCALE);
                RenderSystem.disableBlend();
            } else {
                context.method_25294(x, y, x + width, y + height, 0xFF1C1C1C); // fallback background
                // A remote card with no thumbnail yet reads as loading, unless the listing has no
                // thumbnail URL at all; then it reads as no preview.
                String noPreview = remotePack != null ? "§7[Loading Preview...]" : "§7[No Preview]";
                if (remotePack != null && (remotePack.getThumbnailUrl() == null || remotePack.getThumbnailUrl().isEmpty())) {
                    noPreview = "§7[No Preview]";
                }
                // The placeholder is centred over the area above the overlay band, raised by 4
                // pixels.
                context.method_27534(tr, class_2561.method_43470(noPreview), x + width / 2, y + (height - OVERLAY_HEIGHT) / 2 - 4, 0xFF666666);
            }

            // 3. Badges (Top Right)
            List<Badge> badges = buildBadges();
            int badgeY = y + 5;
            int totalBadgesWidth = 0;
            for (int i = 0; i < badges.size(); i++) {
                Badge b = badges.get(i);
                class_2561 text = b.bold
                        ? class_2561.method_43470(b.text).method_27692(class_124.field_1067)
                        : class_2561.method_43470(b.text);
                // Each badge is its text width plus 5 pixels of padding per side, and every badge
                // after the first adds a 3-pixel gap, matching the step used when drawing.
                int w = tr.method_27525(text) + 10;
                totalBadgesWidth += w + (i > 0 ? 3 : 0);
            }
            // Badges are right-aligned 6 pixels in from the card edge but never start left of the
            // 6-pixel left margin. For example, one 50-wide badge on a 161-wide card starts at x +
            // 105.
            int currentBadgeX = x + width - 6 - totalBadgesWidth;
            if (currentBadgeX < x + 6) currentBadgeX = x + 6;

            for (Badge badge : badges) {
                class_2561 text  = badge.bold
                        ? class_2561.method_43470(badge.text).method_27692(class_124.field_1067)
                        : class_2561.method_43470(badge.text);
                int textW = tr.method_27525(text);
                int badgeW = textW + 10;

                // When the left clamp has applied, the badges are wider than the card, so drawing
                // stops at the first badge that would cross the right margin.
                if (currentBadgeX + badgeW > x + width - 6) break;

                context.method_25294(currentBadgeX, badgeY, currentBadgeX + badgeW, badgeY + 11, badge.bgColor);
                context.method_49601(currentBadgeX, badgeY, badgeW, 11, badge.borderColor);
                context.method_51439(tr, text, currentBadgeX + 5, badgeY + 1, badge.textColor, false);
                currentBadgeX += badgeW + 3;
            }

            // 4. Overlay Bottom (translucent background above thumbnail)
            int overlayTop = y + height - OVERLAY_HEIGHT;
            context.method_25294(x, overlayTop, x + width, y + height, 0xB8101010); // translucent overlay bg
            context.method_25294(x, overlayTop, x + width, overlayTop + 1, 0x30FFFFFF); // top accent line

            // Download progress bar line at top of overlay if downloading
            if (remotePack != null) {
                // Queries the repository again rather than reusing the value from the sync, since
                // render keeps no copy of it.
                OnlinePackRepository.DownloadProgress prog = OnlinePackRepository.getDownloadProgress(remotePack.getId());
                if (prog != null && prog.status == OnlinePackRepository.Status.DOWNLOADING) {
                    int pct = prog.getPercent();
                    if (pct > 0) {
                        // The strip fills the 2 pixels just above the overlay in proportion to the
                        // percent, and only when the percent is above zero. For example, 40% on a
                        // 161-wide card gives 64 pixels.
                        int progW = (int)(width * pct / 100f);
                        context.method_25294(x, overlayTop - 2, x + progW, overlayTop, 0xFF38BDF8);
                    }
                }
            }

            // 5. Text Labels (strict row layout)
            int padX = x + 6;
            int maxTextWidth = width - 12;
            int row1Y = overlayTop + 5;

            // Row 1: pack name in bold white
            String safeName = dispName != null ? dispName : "";
            // The name is clipped with the same formatting it is drawn with, so the measured width
            // matches the drawn width.
            String nameClipped = truncateStyledWithEllipsis(tr, safeName, maxTextWidth, class_124.field_1068, class_124.field_1067);
            context.method_51439(tr, class_2561.method_43470(nameClipped).method_27695(class_124.field_1068, class_124.field_1067), padX, row1Y, 0xFFFFFFFF, false);

            // Row 2: author as "by <author>" in gray text
            int row2Y = overlayTop + 16;
            // A null or blank author falls back to Unknown before "by " is added. The whole string
            // is then clipped to the card width minus 12.
            String safeAuthor = (dispAuthor != null && !dispAuthor.trim().isEmpty()) ? dispAuthor.trim() : "Unknown";
            String authorRaw = "by " + safeAuthor;
            String authorClipped = truncateWithEllipsis(tr, authorRaw, maxTextWidth);
            context.method_51439(tr, class_2561.method_43470(authorClipped).method_27692(class_124.field_1080), padX, row2Y, 0xFFAAAAAA, false);

            // btnY is computed here only to keep the hover tooltip off the button row.
            int btnY     = overlayTop + BUTTON_OFFSET_Y;
            // Primary is always drawn; the other two only when the sync set their field_22764
            // flag.
            primaryButton.method_25394(context, mouseX, mouseY, delta);
            
            // Secondary button (Select / Preview)
            if (secondaryButton.field_22764) {
                secondaryButton.method_25394(context, mouseX, mouseY, delta);
            }

            // Uninstall button
            if (uninstallButton.field_22764) {
                uninstallButton.method_25394(context, mouseX, mouseY, delta);
            }
            
            // 6. Borders (Active vs Available vs Hover)
            if (isActive) {
                // Active border
                context.method_49601(x, y, width, height, 0xFF22C55E); // Green indicator
                // Active cards get a second, inset outline in a darker shade, giving a two-pixel
                // border.
                context.method_49601(x + 1, y + 1, width - 2, height - 2, 0xFF16A34A); // thicker
            } else {
                // Installed remote packs that are not active get their own outline colour, and
                // hovering turns it white.
                if (remotePack != null && installed != null) {
                    // Remote pack that is installed but not active
                    context.method_49601(x, y, width, height, isCardHovered ? 0xFFFFFFFF : 0xFF38BDF8);
                } else {
                    // Default gray border
                    if (isCardHovered) {
                        context.method_49601(x, y, width, height, 0xFFFFFFFF);
                    } else {
                        context.method_49601(x, y, width, height, 0xFF2A2A2A);
                    }
                }
            }

            // 7. Card Hover Info Tooltip (button row excluded)
            if (isCardHovered && mouseY < btnY) {
                // The info tooltip shows only while the pointer is above the button row, and it is
                // passed to the screen rather than drawn here.
                List<class_5481> hoverTooltip = buildCardHoverTooltip(tr, installed, dispVer, dispFps, dispDesc);
                if (!hoverTooltip.isEmpty()) {
                    screen.method_47414(hoverTooltip);
                }
            }
        }

        /**
         * Builds up to three sections: a spec line, a features line, and the description wrapped
         * to 220 pixels after a blank separator line.
         */
        private List<class_5481> buildCardHoverTooltip(class_327 tr, IntroPack installed, String dispVer, int dispFps, String dispDesc) {
            List<class_5481> tooltip = new ArrayList<>();

            // First line: version + resolution + file size dotted together
            List<String> specParts = new ArrayList<>();
            if (dispVer != null && !dispVer.trim().isEmpty()) {
                specParts.add("v" + dispVer.trim());
            }

            // Remote cards prefer the listing's resolution. They fall back to the installed copy's
            // frame-cache label only when the listing gives null and a copy is installed.
            String resLabel = remotePack != null
                    ? remotePack.getResolution()
                    : FrameCacheManager.formatResolutionLabel(localPack);
            if (remotePack != null && (resLabel == null) && installed != null) {
                resLabel = FrameCacheManager.formatResolutionLabel(installed);
            }
            // With a label L and 30 fps the part is "L@30"; with a null or empty label it reads
            // "30 FPS".
            specParts.add(resLabel != null && !resLabel.isEmpty() ? resLabel + "@" + dispFps : dispFps + " FPS");

            // The remote size prefers the listing's positive byte count, then the installed copy's
            // size, else 0. A size of 0 or less leaves the size part out.
            long sizeBytes = remotePack != null
                    ? ((remotePack.getFileSizeBytes() > 0) ? remotePack.getFileSizeBytes() : (installed != null ? installed.getFileSizeBytes() : 0L))
                    : localPack.getFileSizeBytes();
            if (sizeBytes > 0) {
                specParts.add(RemoteIntroPack.formatFileSize(sizeBytes));
            }
            // Parts are joined with a bullet separator, such as "v1.2 • L@30 • <size>".
            tooltip.add(class_2561.method_43470(String.join(" • ", specParts))
                    .method_27692(class_124.field_1080)
                    .method_30937());

            // Second line: included features (intro, title screen loop, audio)
            boolean hasIntro = remotePack != null ? remotePack.hasIntro() : localPack.hasIntro();
            boolean hasLoop  = remotePack != null ? remotePack.hasLoop()  : localPack.hasLoop();
            boolean hasAudio = remotePack != null ? remotePack.hasAudio() : localPack.hasAudio();
            List<String> packParts = new ArrayList<>();
            if (hasIntro) packParts.add("Intro");
            if (hasLoop)  packParts.add("Title Screen");
            if (hasAudio) packParts.add("Audio");
            // When no feature flag is set, no features line is added.
            if (!packParts.isEmpty()) {
                tooltip.add(class_2561.method_43470(String.join(" • ", packParts))
                        .method_27692(class_124.field_1063)
                        .method_30937());
            }

            int wrapWidth = 220;
            String descRaw = (dispDesc != null) ? dispDesc.trim() : "";
            if (!descRaw.isEmpty()) {
                tooltip.add(class_2561.method_43473().method_30937());
                // Splits on LF or CRLF. Blank paragraphs become empty lines so the description's
                // spacing survives, and each other paragraph is wrapped separately.
                String[] paragraphs = descRaw.split("\\r?\\n");
                for (String paragraph : paragraphs) {
                    if (paragraph.trim().isEmpty()) {
                        tooltip.add(class_2561.method_43473().method_30937());
                    } else {
                        tooltip.addAll(tr.method_1728(
                                class_2561.method_43470(paragraph)
                                        .method_27692(class_124.field_1068),
                                wrapWidth));
                    }
                }
            }

            return tooltip;
        }

        /**
         * The only badge source is the official flag, so the list holds zero or one badge, though
         * render lays out any number.
         */
        private List<Badge> buildBadges() {
            boolean isOfficial = remotePack != null ? remotePack.isOfficial() : localPack.isOfficial();
            List<Badge> badges = new ArrayList<>();
            if (isOfficial) {
                badges.add(new Badge("OFFICIAL", 0xA01D4ED8, 0xC03B82F6, 0xFFFFFFFF, true));
            }
            return badges;
        }

        /**
         * One badge's text, colours and bold flag. The bold flag chooses the formatting used both
         * to measure and to draw the text.
         */
        private static class Badge {
            final String text;
            final int    bgColor;
            final int    borderColor;
            final int    textColor;
            final boolean bold;
            Badge(String text, int bgColor, int borderColor, int textColor, boolean bold) {
                this.text        = text;
                this.bgColor     = bgColor;
                this.borderColor = borderColor;
                this.textColor   = textColor;
                this.bold        = bold;
            }
        }
    }

    // -------------------------------------------------------------------------
    // Grid row entry
    // -------------------------------------------------------------------------

    /**
     * Entry inside the list – it holds up to getColumnCount() cards side-by-side.
     * Works generically with PackCard instances (local or remote).
     */
    public static class GridRowEntry extends class_4265.class_4266<GridRowEntry> {

        private final IntroPackSelectionScreen screen;
        private final IntroPackList            parentList;
        private final List<PackCard>           cards;
        private final List<class_364>          children    = new ArrayList<>();
        private final List<class_6379>         narratables = new ArrayList<>();
        private int                            lastRowX;
        /**
         * The last position the row was rendered at. lastRowY starts at Integer.MIN_VALUE as a
         * never-rendered marker, so a click before the first render skips laying out the cards.
         */
        private int                            lastRowY = Integer.MIN_VALUE;

        public GridRowEntry(IntroPackSelectionScreen screen, IntroPackList parentList, List<PackCard> cards) {
            this.screen     = screen;
            this.parentList = parentList;
            // Copies the incoming list, which rebuildRows passes as a subList view of the full
            // card list.
            this.cards      = new ArrayList<>(cards);

            // Register children from all cards
            for (PackCard card : cards) {
                // The children of every card are joined here once, so all card buttons belong to
                // this row entry.
                children.addAll(card.children());
                narratables.addAll(card.narratables());
            }
        }

        @Override
        public List<? extends class_364> method_25396() {
            return children;
        }

        @Override
        public List<? extends class_6379> method_37025() {
            return narratables;
        }

        /**
         * Worked example: if method_25322 returns 500 and there are 3 columns, cardWidth is (500 -
         * 16) / 3 = 161, so cards start at rowX, rowX + 169 and rowX + 338. Integer division can
         * leave up to columns - 1 spare pixels on the right, and card height is fixed at 134.
         */
        private void updateCardBounds(int rowX, int rowY) {
            int totalWidth = parentList.method_25322();
            // Columns are read again on each call, while the row's card count was fixed at
            // rebuild. A row can hold fewer cards than columns, which leaves empty slots on the
            // right.
            int columns    = parentList.getColumnCount();
            int gap        = 8;
            int cardWidth  = (totalWidth - gap * (columns - 1)) / columns;
            int cardHeight = 134;
            for (int i = 0; i < cards.size(); i++) {
                PackCard card  = cards.get(i);
                int cardX      = rowX + i * (cardWidth + gap);
                card.updateBounds(cardX, rowY, cardWidth, cardHeight);
            }
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Before delegating, the cards are placed where they were last drawn, with button
            // state synced again, so presses hit the buttons at their current positions and
            // labels.
            if (lastRowY != Integer.MIN_VALUE) {
                updateCardBounds(lastRowX, lastRowY);
            }
            // A press handled by a card button wins; only a click the children leave unhandled
            // falls through to whole-card selection.
            if (super.method_25402(mouseX, mouseY, button)) {
                return true;
            }

            // Button 0 on a card body selects that card's installed pack. A remote card with no
            // installed copy ignores the click, and the method returns false.
            if (button == 0) {
                for (PackCard card : cards) {
                    if (card.isMouseOver(mouseX, mouseY)) {
                        IntroPack installed = card.resolveInstalledPack();
                        if (installed != null) {
                            screen.selectPack(installed);
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public void method_25343(class_332 context, int index, int y, int x,
                           int entryWidth, int entryHeight, int mouseX, int mouseY,
                           boolean hovered, float delta) {
            // Remembers the row position so method_25402 can lay out the cards the same way.
            lastRowX = x;
            lastRowY = y;
            updateCardBounds(x, y);
            for (PackCard card : cards) {
                card.render(context, mouseX, mouseY, delta);
            }
        }
    }

    // -------------------------------------------------------------------------
    // IntroPackList
    // -------------------------------------------------------------------------

    private final IntroPackSelectionScreen screen;

    public IntroPackList(IntroPackSelectionScreen screen,
                         class_310 client,
                         int width, int height, int top, int itemHeight) {
        super(client, width, height, top, itemHeight);
        this.screen = screen;
        this.field_22744 = false;
    }

    public int getColumnCount() {
        // Switches from two to three columns once field_22758 reaches 450.
        return this.field_22758 < 450 ? 2 : 3;
    }

    @Override
    public int method_25322() {
        // Row width is capped at 640 and otherwise is field_22758 minus 32. For example, 400 gives
        // 368, with 2 columns of 180.
        return Math.min(640, this.field_22758 - 32);
    }

    @Override
    protected int method_25329() {
        return this.method_31383() + 6;
    }

    /**
     * Replaces the list with one card per installed pack, in the collection's iteration order.
     */
    public void setEntries(Collection<IntroPack> packs) {
        List<PackCard> allCards = new ArrayList<>();
        for (IntroPack pack : packs) {
            allCards.add(PackCard.forLocal(screen, pack));
        }
        rebuildRows(allCards);
    }

    /**
     * Because each call clears and rebuilds all rows, local and remote cards are never shown
     * together.
     */
    public void setRemoteEntries(Collection<RemoteIntroPack> packs) {
        List<PackCard> allCards = new ArrayList<>();
        for (RemoteIntroPack pack : packs) {
            allCards.add(PackCard.forRemote(screen, pack));
        }
        rebuildRows(allCards);
    }

    /**
     * Clears existing entries, then splits the cards by the current column count; for example, 7
     * cards with 3 columns become rows of 3, 3 and 1. Rows are not split again when the width
     * changes unless setEntries or setRemoteEntries is called again.
     */
    private void rebuildRows(List<PackCard> allCards) {
        this.method_25339();
        int cols = getColumnCount();
        for (int i = 0; i < allCards.size(); i += cols) {
            int end = Math.min(i + cols, allCards.size());
            this.method_25321(new GridRowEntry(screen, this, allCards.subList(i, end)));
        }
    }

    /**
     * Returns the text unchanged when it fits, and "..." alone when not even the ellipsis fits.
     * Otherwise it returns a prefix cut short enough to leave room for the ellipsis; null gives an
     * empty string.
     */
    public static String truncateWithEllipsis(class_327 textRenderer, String text, int maxWidth) {
        if (text == null) return "";
        if (textRenderer.method_1727(text) <= maxWidth) return text;

        String ellipsis = "...";
        int ellipsisWidth = textRenderer.method_1727(ellipsis);
        if (maxWidth <= ellipsisWidth) return ellipsis;

        String trimmed = textRenderer.method_27523(text, maxWidth - ellipsisWidth);
        return trimmed + ellipsis;
    }

    /**
     * Styled variant that measures widths with the given formatting applied. Null or empty text
     * gives an empty string.
     */
    private static String truncateStyledWithEllipsis(class_327 textRenderer, String text, int maxWidth, class_124... formatting) {
        if (text == null || text.isEmpty()) return "";

        class_2561 full = class_2561.method_43470(text).method_27695(formatting);
        if (textRenderer.method_27525(full) <= maxWidth) return text;

        String ellipsis = "...";
        class_2561 ellipsisText = class_2561.method_43470(ellipsis).method_27695(formatting);
        int ellipsisWidth = textRenderer.method_27525(ellipsisText);
        if (maxWidth <= ellipsisWidth) return ellipsis;

        // The first cut from method_27523 is taken on the plain string, so the loop measures the
        // styled candidate again and drops one character at a time until it fits. If nothing fits,
        // the result is the ellipsis alone.
        String trimmed = textRenderer.method_27523(text, maxWidth - ellipsisWidth);
        while (!trimmed.isEmpty()) {
            class_2561 candidate = class_2561.method_43470(trimmed + ellipsis).method_27695(formatting);
            if (textRenderer.method_27525(candidate) <= maxWidth) {
                break;
            }
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }

        return trimmed + ellipsis;
    }

    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }

}
