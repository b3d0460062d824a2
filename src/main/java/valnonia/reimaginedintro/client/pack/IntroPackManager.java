package valnonia.reimaginedintro.client.pack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.FrameStreamer;
import valnonia.reimaginedintro.client.IntroSoundController;
import valnonia.reimaginedintro.client.PanoramaOverlayManager;
import valnonia.reimaginedintro.client.config.ModConfig;

/**
 * Knows the installed intro packs (the built-in one and those in the intros folder) and which of
 * them is active.
 */
public class IntroPackManager {

    private static DefaultIntroPack defaultPack;
    // Replaced as a whole on each scan, so readers on other threads always see a complete list.
    private static volatile List<IntroPack> availablePacks = List.of();
    private static volatile IntroPack activePack;

    public static Path getIntrosDir() {
        return FabricLoader.getInstance().getGameDir().resolve("intros");
    }

    /**
     * Scans the intros folder and restores the pack saved in the config, or the default pack when
     * that pack is not installed.
     */
    public static synchronized void init() {
        defaultPack = new DefaultIntroPack();
        availablePacks = scan();
        IntroPack saved = getPack(ModConfig.get().activePack);
        activePack = saved != null ? saved : defaultPack;
        ReimaginedIntro.LOGGER.info("Found {} intro packs, active: {}", availablePacks.size(), activePack.getId());
    }

    /** Null only before init. */
    public static IntroPack getActivePack() {
        return activePack;
    }

    /** The default pack first, then the intros folder's packs by name. */
    public static List<IntroPack> getAvailablePacks() {
        return availablePacks;
    }

    public static IntroPack getPack(String id) {
        if (id == null) return null;
        for (IntroPack pack : availablePacks) {
            if (pack.getId().equals(id)) return pack;
        }
        return null;
    }

    /**
     * Saves the choice, then drops what was loaded for the previous pack: the decoded frames, the
     * panorama overlay and faces, and the intro sound.
     */
    public static synchronized void setActivePack(IntroPack pack) {
        if (pack == null) pack = defaultPack;
        activePack = pack;
        ModConfig.get().activePack = pack.getId();
        ModConfig.save();

        FrameStreamer.cleanup();
        PanoramaOverlayManager.reload(pack);
        PanoramaOverlayManager.reloadCubemapTextures(pack.getName());
        IntroSoundController.stop();
    }

    /**
     * Scans the intros folder again (a first call before init does the whole init). The active
     * pack is kept by id (as its newly read copy); when its files changed, what was loaded for it
     * is loaded again from them, and when it is gone, the default pack becomes active.
     */
    public static synchronized void reloadPacks() {
        if (defaultPack == null) {
            init();
            return;
        }
        availablePacks = scan();
        if (activePack == null) return;
        IntroPack current = getPack(activePack.getId());
        if (current != null && current.getLastModified() == activePack.getLastModified()) {
            activePack = current;
        } else {
            setActivePack(current);
        }
    }

    public static boolean canUninstall(IntroPack pack) {
        return pack != null && !(pack instanceof DefaultIntroPack);
    }

    /**
     * Deletes the pack's folder or zip. An active pack is switched to the default pack first, so
     * nothing still reads its files. Returns whether the files were deleted.
     */
    public static synchronized boolean uninstallPack(IntroPack pack) {
        if (!canUninstall(pack) || pack.getPath() == null) return false;
        if (activePack != null && activePack.getId().equals(pack.getId())) {
            setActivePack(defaultPack);
        }

        boolean deleted;
        try {
            deleteRecursively(pack.getPath());
            deleted = true;
            ReimaginedIntro.LOGGER.info("Uninstalled intro pack {}", pack.getId());
        } catch (IOException e) {
            ReimaginedIntro.LOGGER.error("Failed to uninstall intro pack {}", pack.getId(), e);
            deleted = false;
        }
        reloadPacks();
        return deleted;
    }

    public static void deleteRecursively(Path path) throws IOException {
        if (!Files.exists(path)) return;
        if (Files.isDirectory(path)) {
            List<Path> entries;
            try (Stream<Path> walk = Files.walk(path)) {
                // Deepest paths first, so each folder is empty when it is deleted.
                entries = walk.sorted(Comparator.reverseOrder()).toList();
            }
            for (Path entry : entries) {
                Files.deleteIfExists(entry);
            }
        } else {
            Files.deleteIfExists(path);
        }
    }

    /**
     * Every folder and .zip directly in the intros folder is a pack, with the name (less .zip) as
     * its id; names starting with "." are not packs. The id "default" belongs to the built-in
     * pack, and a folder wins over a zip of the same id. A pack that cannot be read is logged and
     * left out.
     */
    private static List<IntroPack> scan() {
        Map<String, IntroPack> found = new HashMap<>();
        Path dir = getIntrosDir();
        if (Files.isDirectory(dir)) {
            List<Path> entries;
            try (Stream<Path> list = Files.list(dir)) {
                // Folders sort before zips, so a folder's id is taken first.
                entries = list.sorted(Comparator.comparing((Path p) -> !Files.isDirectory(p))
                        .thenComparing(Comparator.naturalOrder())).toList();
            } catch (IOException e) {
                ReimaginedIntro.LOGGER.error("Failed to list intro packs in {}", dir, e);
                entries = List.of();
            }
            for (Path entry : entries) {
                String name = entry.getFileName().toString();
                if (name.startsWith(".")) continue;
                String id;
                if (Files.isDirectory(entry)) {
                    id = name;
                } else if (Files.isRegularFile(entry) && name.toLowerCase(Locale.ROOT).endsWith(".zip")) {
                    id = name.substring(0, name.length() - 4);
                } else {
                    continue;
                }
                if (id.isEmpty() || id.equals(DefaultIntroPack.ID) || found.containsKey(id)) {
                    ReimaginedIntro.LOGGER.warn("Ignoring {}: the intro pack id \"{}\" is already taken", entry, id);
                    continue;
                }
                try {
                    found.put(id, new IntroPack(id, entry));
                } catch (Exception e) {
                    ReimaginedIntro.LOGGER.error("Failed to read intro pack {}", entry, e);
                }
            }
        }

        List<IntroPack> packs = new ArrayList<>(found.values());
        packs.sort(Comparator.comparing(IntroPack::getName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(IntroPack::getId));
        packs.add(0, defaultPack);
        return List.copyOf(packs);
    }
}
