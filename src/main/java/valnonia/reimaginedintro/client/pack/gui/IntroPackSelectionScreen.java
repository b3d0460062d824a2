/*
 * Lists intro packs in two tabs, the local intros folder and an online catalog, with a shared
 * search filter, thumbnails, preview, uninstall and download actions. Init builds the header and
 * bottom widgets, loads local thumbnails and fills the list; every later change (tab switch,
 * search edit, refresh, finished download, uninstall) goes back through refreshList, which filters
 * the source for the active tab into the list. Downloads and catalog fetches run asynchronously,
 * and their callbacks use execute to get back on the client thread, then check screenClosed before
 * touching state. Thumbnail textures are owned by this screen through dynamicTextures and are
 * closed when it is removed, so init must reload them.
 */
package valnonia.reimaginedintro.client.pack.gui;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_7919;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.IntroManager;
import valnonia.reimaginedintro.client.IntroScreen;
import valnonia.reimaginedintro.client.NativeImageDecoder;
import valnonia.reimaginedintro.client.SmoothDynamicTexture;
import valnonia.reimaginedintro.client.config.ModConfigScreen;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;
import valnonia.reimaginedintro.client.pack.online.OnlinePackRepository;
import valnonia.reimaginedintro.client.pack.online.RemoteIntroPack;

/**
 * Selection screen for choosing between available intro packs.
 *
 * <p>Two tabs are supported:</p>
 * <ul>
 *     <li>{@link Tab#INSTALLED} — packs already in the local {@code intros/} folder.</li>
 *     <li>{@link Tab#BROWSE_ONLINE} — packs published in the GitHub catalog, which can be one-click
 *         downloaded into the local folder via {@link OnlinePackRepository}.</li>
 * </ul>
 */
public class IntroPackSelectionScreen extends class_437 {
    /**
     * Screen shown again when this one is closed through method_25419.
     */
    private final class_437 parent;
    /**
     * Created in init; null before the first init, which is why onSearchChanged returns early on
     * null.
     */
    private IntroPackList packList;

    /** Screen mode for the top tab strip. */
    public enum Tab { INSTALLED, BROWSE_ONLINE }

    /**
     * Decides which source refreshList filters, which action the context and refresh buttons run,
     * and which empty-state text is drawn.
     */
    private Tab activeTab = Tab.INSTALLED;

    private class_4185 installedTabButton;
    private class_4185 browseTabButton;

    private class_342 searchBox;
    private class_4185 contextActionButton;  // Open Folder / + URL (per tab)
    private class_4185 refreshButton;
    private class_4185 optionsButton;
    private class_4185 doneButton;

    // Thumbnail textures for installed local packs: packId -> Identifier
    private final Map<String, class_2960> packThumbnails = new HashMap<>();
    // Thumbnail textures for remote packs: packId -> Identifier (loaded lazily)
    private final Map<String, class_2960> remoteThumbnails = new HashMap<>();
    /**
     * Pack ids whose remote thumbnail download has started; an id stays here after a failed or
     * empty download, so it is not requested again until the screen is removed.
     */
    private final Set<String> remoteThumbRequested = new HashSet<>();

    // Dynamic textures for cleanup
    private final Map<String, class_1043> dynamicTextures = new HashMap<>();

    /**
     * Set on removal and cleared in init; async callbacks read it before changing textures or the
     * list, because they can finish after the screen is gone.
     */
    private boolean screenClosed = false;

    /** Key currently downloading from a direct URL; null when idle. Shown at the bottom of the screen. */
    private String directDownloadKey = null;
    /**
     * Zero while the direct download is running; set to the completion time so the banner can hide
     * itself about four seconds later.
     */
    private long directDownloadCompletedAt = 0L;

    public IntroPackSelectionScreen(class_437 parent) {
        this(parent, Tab.INSTALLED);
    }

    /**
     * A null initialTab falls back to INSTALLED.
     */
    public IntroPackSelectionScreen(class_437 parent, Tab initialTab) {
        super(class_2561.method_43470("Intro Packs"));
        this.parent = parent;
        this.activeTab = initialTab != null ? initialTab : Tab.INSTALLED;
    }

    /** Convenience factory: open directly on the {@link Tab#BROWSE_ONLINE} tab. */
    public static IntroPackSelectionScreen marketplace(class_437 parent) {
        return new IntroPackSelectionScreen(parent, Tab.BROWSE_ONLINE);
    }

    @Override
    protected void method_25426() {
        // Reset here because init can run again on a screen that was removed and reopened, and
        // callbacks started now must not be ignored.
        screenClosed = false;

        // Only loads packs not already in packThumbnails, so running init again does not rebuild
        // textures that still exist.
        loadThumbnails();

        // ── Layout metrics ──
        final int HEADER_Y = 8;          // Tab strip + search box row
        final int LIST_TOP = HEADER_Y + 24;
        // The list fills the space between the header row (8 + 24 = 32) and 34 pixels above the
        // bottom, leaving room for the status banner and the bottom buttons.
        final int LIST_BOTTOM = field_22790 - 34;

        packList = method_37063(new IntroPackList(this,
                field_22787, field_22789, LIST_BOTTOM - LIST_TOP, LIST_TOP, 142));

        // ── Header row: [Installed][Online] [search........] [ctx][refresh] ──
        final int TAB_INSTALLED_W = 64;
        final int TAB_BROWSE_W = 60;
        final int ACTION_W = 78;
        final int REFRESH_W = 24;
        final int GAP = 4;

        // Example for a width of 854: total = min(560, 834) = 560, start = (854 - 560) / 2 = 147,
        // reserved = 64+60+78+24 plus four gaps of 4 = 242, search = 560 - 242 = 318, so the row
        // ends at 147 + 560 = 707.
        int totalHeaderW = Math.min(560, field_22789 - 20);
        int headerStartX = (field_22789 - totalHeaderW) / 2;
        int reservedW = TAB_INSTALLED_W + GAP + TAB_BROWSE_W + GAP + GAP + ACTION_W + GAP + REFRESH_W;
        // The search box never gets narrower than 80, so on a narrow screen the row can be wider
        // than totalHeaderW.
        int searchW = Math.max(80, totalHeaderW - reservedW);

        int curX = headerStartX;

        installedTabButton = class_4185.method_46430(class_2561.method_43470("Installed"),
                b -> switchTab(Tab.INSTALLED))
                .method_46434(curX, HEADER_Y, TAB_INSTALLED_W, 20)
                .method_46431();
        method_37063(installedTabButton);
        curX += TAB_INSTALLED_W + GAP;

        browseTabButton = class_4185.method_46430(class_2561.method_43470("Online"),
                b -> switchTab(Tab.BROWSE_ONLINE))
                .method_46434(curX, HEADER_Y, TAB_BROWSE_W, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Browse & download intro packs from GitHub")))
                .method_46431();
        method_37063(browseTabButton);
        curX += TAB_BROWSE_W + GAP;

        // Keeps the typed query when init runs again, since the previous box object is still held
        // in the field until it is replaced below.
        String prevSearch = searchBox != null ? searchBox.method_1882() : "";
        searchBox = new class_342(field_22793, curX, HEADER_Y, searchW, 20,
                class_2561.method_43470("Search"));
        searchBox.method_47404(class_2561.method_43470("Search intros...").method_27692(class_124.field_1080));
        searchBox.method_1852(prevSearch);
        // The responder is attached after the text is restored, and the list is filtered by the
        // refreshList call at the end of init.
        searchBox.method_1863(this::onSearchChanged);
        method_37063(searchBox);
        curX += searchW + GAP;

        contextActionButton = class_4185.method_46430(class_2561.method_43470("Open Folder"),
                b -> onContextActionPressed())
                .method_46434(curX, HEADER_Y, ACTION_W, 20)
                .method_46431();
        method_37063(contextActionButton);
        curX += ACTION_W + GAP;

        refreshButton = class_4185.method_46430(class_2561.method_43470("\ud83d\uddd8"),
                b -> onRefreshPressed())
                .method_46434(curX, HEADER_Y, REFRESH_W, 20)
                .method_46431();
        method_37063(refreshButton);

        // ── Bottom row: Options... + Done ──
        int bottomY = field_22790 - 28;
        // The two 100-wide buttons with a 10-pixel gap span 210 pixels, so starting at half the
        // width minus 105 centers them.
        int bottomStartX = field_22789 / 2 - 105;

        optionsButton = class_4185.method_46430(class_2561.method_43470("Options..."),
                b -> class_310.method_1551().method_1507(new ModConfigScreen(this)))
                .method_46434(bottomStartX, bottomY, 100, 20)
                .method_46431();
        method_37063(optionsButton);

        doneButton = class_4185.method_46430(class_5244.field_24334, b -> method_25419())
                .method_46434(bottomStartX + 110, bottomY, 100, 20)
                .method_46431();
        method_37063(doneButton);

        // Must come after all header buttons exist so the labels and tooltips match the tab chosen
        // in the constructor.
        updateHeaderState();
        refreshList();

        // Kick off catalog fetch if we open directly on the Online tab and have no cache yet.
        if (activeTab == Tab.BROWSE_ONLINE && !OnlinePackRepository.hasLoadedCatalogOnce()) {
            fetchOnlineCatalog(false);
        }
    }

    /** Switch between Installed / Online tabs. Updates buttons + list in place. */
    private void switchTab(Tab tab) {
        // Returning early keeps a click on the current tab from rebuilding the list.
        if (activeTab == tab) return;
        activeTab = tab;
        updateHeaderState();
        refreshList();
        if (tab == Tab.BROWSE_ONLINE && !OnlinePackRepository.hasLoadedCatalogOnce()) {
            fetchOnlineCatalog(false);
        }
    }

    /** Refresh tab labels, button tooltips and the context action button label per active tab. */
    private void updateHeaderState() {
        boolean isInstalled = activeTab == Tab.INSTALLED;
        if (installedTabButton != null) {
            // The flag field_22763 is cleared on the current tab's button and set on the other,
            // and the current tab's label gets a formatting prefix.
            installedTabButton.field_22763 = !isInstalled;
            installedTabButton.method_25355(class_2561.method_43470(isInstalled ? "\u00A7lInstalled" : "Installed"));
        }
        if (browseTabButton != null) {
            browseTabButton.field_22763 = isInstalled;
            browseTabButton.method_25355(class_2561.method_43470(!isInstalled ? "\u00A7lOnline" : "Online"));
        }
        if (contextActionButton != null) {
            if (isInstalled) {
                contextActionButton.method_25355(class_2561.method_43470("Open Folder"));
                contextActionButton.method_47400(class_7919.method_47407(
                        class_2561.method_43470("Open .minecraft/intros/ in file explorer")));
            } else {
                contextActionButton.method_25355(class_2561.method_43470("+ URL"));
                contextActionButton.method_47400(class_7919.method_47407(
                        class_2561.method_43470("Download a pack .zip directly from an internet URL")));
            }
        }
        if (refreshButton != null) {
            refreshButton.method_47400(class_7919.method_47407(
                    class_2561.method_43470(isInstalled ? "Re-scan intros directory" : "Refresh online pack catalog from GitHub")));
        }
    }

    /** Click handler for context-sensitive header button. */
    private void onContextActionPressed() {
        if (activeTab == Tab.INSTALLED) {
            openIntrosFolder();
        } else {
            class_310.method_1551().method_1507(new InstallFromUrlScreen(this));
        }
    }

    private void onRefreshPressed() {
        if (activeTab == Tab.INSTALLED) {
            refreshPacks();
        } else {
            fetchOnlineCatalog(true);
        }
    }

    private void fetchOnlineCatalog(boolean forceRefresh) {
        // The callback can come from another thread, so the list rebuild is passed to execute, and
        // it is skipped if the screen is gone or the user has left the Online tab.
        OnlinePackRepository.fetchCatalogAsync(forceRefresh, () -> {
            class_310 mc = class_310.method_1551();
            if (mc != null) mc.execute(() -> { if (!screenClosed && activeTab == Tab.BROWSE_ONLINE) refreshList(); });
        });
    }

    // ─────────────────── Thumbnail helpers ───────────────────

    public class_2960 getThumbnailId(String packId) {
        return packThumbnails.get(packId);
    }

    /**
     * Returns the thumbnail Identifier for a remote pack, loading it asynchronously if needed.
     * Returns null until a thumbnail is available.
     */
    public class_2960 getRemoteThumbnailId(RemoteIntroPack pack) {
        if (pack == null) return null;
        String packId = pack.getId();

        // Callers get null on the first request and the registered texture id once the async load
        // has finished on the client thread.
        class_2960 existing = remoteThumbnails.get(packId);
        if (existing != null) return existing;

        // Prefer an installed pack's thumbnail if one is loaded.
        class_2960 localThumb = packThumbnails.get(packId);
        // An installed copy with the same id is preferred, so no download is started for it.
        if (localThumb != null) return localThumb;

        String url = pack.getThumbnailUrl();
        // Returns null without starting a second download while one for this id is pending or has
        // already been tried.
        if (url == null || url.isEmpty() || remoteThumbRequested.contains(packId)) return null;

        remoteThumbRequested.add(packId);
        OnlinePackRepository.downloadThumbnailAsync(url).thenAccept(bytes -> {
            // Decoding happens on the thread that completes the future; only the texture
            // registration below runs on the client thread.
            if (bytes == null || bytes.length == 0 || screenClosed) return;
            try (InputStream is = new ByteArrayInputStream(bytes)) {
                class_1011 img = NativeImageDecoder.decode(is);
                if (img == null) return;
                class_310 mc = class_310.method_1551();
                // The decoded image is closed on every path that does not hand it to a texture.
                if (mc == null) { img.close(); return; }
                mc.execute(() -> {
                    if (screenClosed) { img.close(); return; }
                    // Characters outside letters, digits, underscore, dot and dash become
                    // underscores so the id is usable in an identifier; for example "My Pack!"
                    // becomes "My_Pack_".
                    String cleanId = packId.replaceAll("[^a-zA-Z0-9_.-]", "_");
                    String texKey = "remote_" + cleanId;
                    // Remote textures are stored under a "remote_" key, apart from local textures,
                    // which are keyed by raw pack id; any earlier texture under the same key is
                    // closed before replacement.
                    class_1043 prev = dynamicTextures.remove(texKey);
                    if (prev != null) prev.close();
                    class_2960 texId = ReimaginedIntro.id("thumb_remote_" + cleanId);
                    SmoothDynamicTexture tex = new SmoothDynamicTexture(
                            img.method_4307(), img.method_4323(), false);
                    tex.method_4526(img);
                    tex.method_4524();
                    mc.method_1531().method_4616(texId, tex);
                    remoteThumbnails.put(packId, texId);
                    dynamicTextures.put(texKey, tex);
                });
            } catch (Exception e) {
                // Only decode errors thrown inside this try are logged, at debug level; a null
                // image just leaves no thumbnail.
                ReimaginedIntro.LOGGER.debug("Failed to decode remote thumbnail for {}: {}", packId, e.getMessage());
            }
        });
        return null;
    }

    private void loadThumbnails() {
        for (IntroPack pack : IntroPackManager.getAvailablePacks()) {
            if (packThumbnails.containsKey(pack.getId())) continue; // skip already loaded
            loadThumbnailForPack(pack);
        }
    }

    private void loadThumbnailForPack(IntroPack pack) {
        // Packs without a thumbnail return a null stream and get no entry, so they are tried again
        // on every loadThumbnails call.
        try (InputStream stream = pack.openThumbnail()) {
            if (stream != null) {
                class_1011 img = NativeImageDecoder.decode(stream);
                if (img != null) {
                    String cleanId = pack.getId().replaceAll("[^a-zA-Z0-9_.-]", "_");
                    // Closes any texture already held for this id before the new one is registered
                    // under the same identifier.
                    class_1043 old = dynamicTextures.remove(pack.getId());
                    if (old != null) old.close();

                    class_2960 texId = ReimaginedIntro.id("thumb_" + cleanId);
                    SmoothDynamicTexture tex = new SmoothDynamicTexture(
                            img.method_4307(), img.method_4323(), false);
                    tex.method_4526(img);
                    tex.method_4524();

                    class_310.method_1551().method_1531().method_4616(texId, tex);
                    packThumbnails.put(pack.getId(), texId);
                    dynamicTextures.put(pack.getId(), tex);
                }
            }
        } catch (Exception e) {
            // Errors are logged per pack, so one bad image does not stop the other thumbnails from
            // loading.
            ReimaginedIntro.LOGGER.error("Failed to load thumbnail for intro pack: " + pack.getId(), e);
        }
    }

    /** Select a pack for use (installed pack — already in the local folder). */
    public void selectPack(IntroPack pack) {
        IntroPackManager.setActivePack(pack);
    }

    /** Make the pack active and play its intro immediately, returning to this screen afterwards. */
    public void previewPack(IntroPack pack) {
        // Packs without an intro are ignored, and the active pack is left unchanged.
        if (!pack.hasIntro()) return;

        IntroPackManager.setActivePack(pack);
        // The return screen is set and the replay state reset before IntroScreen opens, so the
        // intro plays from the start and comes back here.
        IntroManager.setReturnScreen(this);
        IntroManager.resetForReplay();
        class_310.method_1551().method_1507(new IntroScreen(this));
    }

    public void confirmUninstallPack(IntroPack pack) {
        if (!IntroPackManager.canUninstall(pack)) return;

        class_310 mc = class_310.method_1551();
        // The confirm callback runs for both answers and always reopens this screen, which reruns
        // init and rebuilds the widgets.
        mc.method_1507(new class_410(confirmed -> {
            if (confirmed) {
                String packId = pack.getId();
                // Texture, thumbnail entry and download state are cleared only if the uninstall
                // succeeds; a failed uninstall leaves them as they were.
                if (IntroPackManager.uninstallPack(pack)) {
                    class_1043 oldTex = dynamicTextures.remove(packId);
                    if (oldTex != null) {
                        oldTex.close();
                    }
                    packThumbnails.remove(packId);
                    // Makes the repository forget its download status for this id, so the online
                    // entry no longer reflects the deleted copy.
                    OnlinePackRepository.clearDownloadState(packId);
                    loadThumbnails();
                    refreshList();
                }
            }
            mc.method_1507(this);
        }, class_2561.method_43470("Uninstall \"" + pack.getName() + "\"?"),
           class_2561.method_43470("This will permanently delete this intro pack from your intros folder."),
           class_2561.method_43470("§cUninstall"),
           class_5244.field_24335));
    }

    /** Download a remote pack from the catalog into the local intros/ folder. */
    public void downloadRemotePack(RemoteIntroPack pack) {
        // If a previous attempt failed, allow the user to retry by clearing the failed state.
        OnlinePackRepository.clearFailedState(pack.getId());
        // The finish callback only loads the thumbnail of the newly installed pack; it does not
        // rebuild the list itself.
        OnlinePackRepository.downloadPackAsync(pack, () -> {
            class_310 mc = class_310.method_1551();
            if (mc != null) {
                mc.execute(() -> {
                    if (screenClosed) return;
                    // After a successful download we want the new pack's thumbnail/state to surface.
                    IntroPack updated = IntroPackManager.getPack(pack.getId());
                    // A null result means the id is not among the installed packs, so nothing is
                    // loaded.
                    if (updated != null && !packThumbnails.containsKey(updated.getId())) {
                        loadThumbnailForPack(updated);
                    }
                });
            }
        });
    }

    /** Download a pack directly from an arbitrary URL (not from the catalog). */
    public void startDirectUrlDownload(String url) {
        // The key depends only on the URL's hashCode, so the same URL always gives the same key;
        // for a hashCode of -1 the key is "url_ffffffff".
        String key = "url_" + Integer.toHexString(url.hashCode());
        directDownloadKey = key;
        directDownloadCompletedAt = 0L;
        // Clearing the failed state first lets a retry of the same URL start fresh instead of
        // showing the old error.
        OnlinePackRepository.clearFailedState(key);
        OnlinePackRepository.downloadFromDirectUrlAsync(url, () -> {
            class_310 mc = class_310.method_1551();
            if (mc != null) {
                mc.execute(() -> {
                    OnlinePackRepository.DownloadProgress p = OnlinePackRepository.getDownloadProgress(key);
                    // Only a completed download reloads packs. A failure is reported through the
                    // banner. The time is stamped even while a child screen is open, so the banner
                    // still hides; init loads thumbnails and the list again on return.
                    if (p != null && p.status == OnlinePackRepository.Status.COMPLETED) {
                        directDownloadCompletedAt = System.currentTimeMillis();
                        if (screenClosed) return;
                        loadThumbnails();
                        refreshList();
                    }
                });
            }
        });
    }

    private void openIntrosFolder() {
        try {
            Path dir = IntroPackManager.getIntrosDir();
            // The folder is created first so the system file browser has something to open on a
            // fresh install.
            Files.createDirectories(dir);
            class_156.method_668().method_60932(dir);
        } catch (Exception e) {
            ReimaginedIntro.LOGGER.error("Failed to open intros directory", e);
        }
    }

    public void refreshPacks() {
        // Reloads the pack list from disk before loading thumbnails, so new folders and zips get
        // textures too.
        IntroPackManager.reloadPacks();
        loadThumbnails();
        refreshList();
    }

    public void refreshList() {
        String query = searchBox != null ? searchBox.method_1882() : "";
        onSearchChanged(query);
    }

    private void onSearchChanged(String query) {
        // Matching is a case-insensitive substring test on the trimmed query; an empty query keeps
        // every entry.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (packList == null) return;

        if (activeTab == Tab.INSTALLED) {
            List<IntroPack> filtered = new ArrayList<>();
            for (IntroPack pack : IntroPackManager.getAvailablePacks()) {
                // For installed packs the name, id, manifest author and manifest description are
                // searched, in that order, stopping at the first match.
                if (q.isEmpty()
                        || pack.getName().toLowerCase(Locale.ROOT).contains(q)
                        || pack.getId().toLowerCase(Locale.ROOT).contains(q)
                        || pack.getManifest().getAuthor().toLowerCase(Locale.ROOT).contains(q)
                        || pack.getManifest().getDescription().toLowerCase(Locale.ROOT).contains(q)) {
                    filtered.add(pack);
                }
            }
            packList.setEntries(filtered);
        } else {
            List<RemoteIntroPack> filtered = new ArrayList<>();
            // Only the cached catalog is read here; this never starts a fetch.
            for (RemoteIntroPack pack : OnlinePackRepository.getCachedCatalog()) {
                if (q.isEmpty()
                        || pack.getName().toLowerCase(Locale.ROOT).contains(q)
                        || pack.getId().toLowerCase(Locale.ROOT).contains(q)
                        || pack.getAuthor().toLowerCase(Locale.ROOT).contains(q)
                        || pack.getDescription().toLowerCase(Locale.ROOT).contains(q)) {
                    filtered.add(pack);
                }
            }
            packList.setRemoteEntries(filtered);
        }
    }

    @Override
    public void method_29638(List<Path> paths) {
        // Handles files dropped onto the window; null or empty input does nothing.
        if (paths == null || paths.isEmpty()) {
            return;
        }

        Path introsDir = IntroPackManager.getIntrosDir();
        boolean imported = false;

        for (Path path : paths) {
            try {
                String name = path.getFileName().toString();
                // Zip files are copied under their own name and replace a file with the same name;
                // paths that are neither zips nor directories are ignored.
                if (name.toLowerCase(Locale.ROOT).endsWith(".zip")) {
                    Files.createDirectories(introsDir);
                    Files.copy(path, introsDir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                    imported = true;
                } else if (Files.isDirectory(path)) {
                    Files.createDirectories(introsDir);
                    copyDirectory(path, introsDir.resolve(name));
                    imported = true;
                }
            } catch (Exception e) {
                ReimaginedIntro.LOGGER.error("Failed to copy dropped intro pack: " + path, e);
            }
        }

        // Packs are reloaded once after the loop, and only if at least one item was copied.
        if (imported) {
            refreshPacks();
        }
    }

    private static void copyDirectory(Path source, Path target) throws Exception {
        // The walk visits the source directory first, where the empty relative path maps to the
        // target itself, and visits each directory before its contents, so parent folders exist
        // before files are copied into them.
        try (Stream<Path> stream = Files.walk(source)) {
            stream.forEach(p -> {
                try {
                    Path rel = source.relativize(p);
                    Path dest = target.resolve(rel);
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(dest);
                    } else {
                        Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (Exception e) {
                    // The lambda cannot throw checked exceptions, so they are wrapped; the wrapper
                    // leaves forEach, the stream is closed by the try, and the caller's catch logs
                    // it, with files copied so far left in place.
                    throw new RuntimeException(e);
                }
            });
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        // Visible empty-state messages per tab.
        if (packList != null && packList.method_25396().isEmpty()) {
            if (activeTab == Tab.INSTALLED) {
                guiGraphics.method_27534(field_22793,
                        class_2561.method_43470("\u00A77No matching intro packs found."),
                        field_22789 / 2, field_22790 / 2, 0xFFAAAAAA);
            } else if (OnlinePackRepository.isFetchingCatalog()) {
                guiGraphics.method_27534(field_22793,
                        class_2561.method_43470("\u00A7bFetching online intro packs..."),
                        field_22789 / 2, field_22790 / 2, 0xFF38BDF8);
            } else if (OnlinePackRepository.getCatalogError() != null) {
                // The error line and the hint below it are drawn 8 pixels above and 6 below the
                // center so both fit.
                guiGraphics.method_27534(field_22793,
                        class_2561.method_43470("\u00A7cCould not load catalog: " + OnlinePackRepository.getCatalogError()),
                        field_22789 / 2, field_22790 / 2 - 8, 0xFFFF5555);
                guiGraphics.method_27534(field_22793,
                        class_2561.method_43470("\u00A77Click '+ URL' above to download any .zip pack directly."),
                        field_22789 / 2, field_22790 / 2 + 6, 0xFFAAAAAA);
            } else {
                guiGraphics.method_27534(field_22793,
                        class_2561.method_43470("\u00A77No matching online packs found."),
                        field_22789 / 2, field_22790 / 2, 0xFFAAAAAA);
            }
        }

        // Direct-URL download status banner (above the Options row).
        if (directDownloadKey != null) {
            // The banner is drawn at height minus 42, between the list's lower edge and the bottom
            // buttons at height minus 28.
            OnlinePackRepository.DownloadProgress p = OnlinePackRepository.getDownloadProgress(directDownloadKey);
            String statusText = null;
            if (p != null) {
                statusText = switch (p.status) {
                    // The percentage is appended only when it is zero or more.
                    case DOWNLOADING -> "\u00A7bDownloading URL pack..." + (p.getPercent() >= 0 ? " " + p.getPercent() + "%" : "");
                    case INSTALLING -> "\u00A7eValidating & installing URL pack...";
                    case COMPLETED -> {
                        // Keep banner for ~4 seconds after completion, then hide.
                        long age = System.currentTimeMillis() - directDownloadCompletedAt;
                        // The banner hides only once the callback has stamped the completion time;
                        // until then the success text stays visible, and clearing the key stops
                        // further progress lookups.
                        if (directDownloadCompletedAt > 0L && age > 4_000L) { directDownloadKey = null; yield null; }
                        yield "\u00A7aURL pack installed! Switch to 'Installed' to activate.";
                    }
                    case FAILED -> "\u00A7cURL download failed: " + (p.errorMessage != null ? p.errorMessage : "Error");
                    case IDLE -> null;
                };
            }
            if (statusText != null) {
                guiGraphics.method_27534(field_22793,
                        class_2561.method_43470(statusText),
                        field_22789 / 2, field_22790 - 42, 0xFFFFFFFF);
            }
        }
    }

    @Override
    public void method_25432() {
        // Marks the screen closed first so any callback that runs afterwards does not register
        // textures or rebuild the list.
        screenClosed = true;

        // Clean up dynamic textures
        for (class_1043 tex : dynamicTextures.values()) {
            tex.close();
        }
        dynamicTextures.clear();
        // The maps are emptied so the next init loads every thumbnail again instead of reusing ids
        // whose textures were closed.
        packThumbnails.clear();
        remoteThumbnails.clear();
        // Clearing the request set lets remote thumbnails be downloaded again when the screen is
        // reopened.
        remoteThumbRequested.clear();

        super.method_25432();
    }

    public void method_25419() {
        // Closing this screen always goes back to the parent given to the constructor.
        class_310.method_1551().method_1507(parent);
    }
}
