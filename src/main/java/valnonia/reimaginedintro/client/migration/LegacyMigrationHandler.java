package valnonia.reimaginedintro.client.migration;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

/**
 * Before intro packs, one intro lay loose in the intros folder: intros/intro/, intros/loop/ and
 * intros/intro.ogg. Such files are moved into a pack of their own so they can still be chosen.
 */
public class LegacyMigrationHandler {

    private static final String[] LEGACY_ENTRIES = {"intro", "loop", "intro.ogg"};

    /**
     * Moves loose intro files into intros/legacy/ (legacy_2, legacy_3 ... when that folder is
     * taken) with a pack.json named "Legacy Intro", and logs where they went. Does nothing when
     * there are none.
     */
    public static void checkAndPrompt() {
        Path introsDir = IntroPackManager.getIntrosDir();
        boolean found = false;
        for (String name : LEGACY_ENTRIES) {
            found |= isLegacy(introsDir.resolve(name));
        }
        if (!found) return;

        // A folder or zip already holding the id keeps it; the next free id is used.
        String id = "legacy";
        for (int i = 2; Files.exists(introsDir.resolve(id)) || Files.exists(introsDir.resolve(id + ".zip")); i++) {
            id = "legacy_" + i;
        }
        Path packDir = introsDir.resolve(id);

        try {
            Files.createDirectories(packDir);
            for (String name : LEGACY_ENTRIES) {
                Path source = introsDir.resolve(name);
                if (isLegacy(source)) {
                    Files.move(source, packDir.resolve(name));
                }
            }
            JsonObject manifest = new JsonObject();
            manifest.addProperty("name", "Legacy Intro");
            Files.writeString(packDir.resolve("pack.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(manifest), StandardCharsets.UTF_8);
            ReimaginedIntro.LOGGER.info("Moved the intro files from {} into the intro pack folder {}. "
                    + "Choose \"Legacy Intro\" in the intro pack screen to use them.", introsDir, packDir);
        } catch (Exception e) {
            ReimaginedIntro.LOGGER.error("Failed to move the old intro files in {} into {}", introsDir, packDir, e);
        }
    }

    /**
     * intro.ogg as a file, or intro/ or loop/ as a folder of frames. A folder with a pack.json is
     * a pack that happens to have that name, and stays where it is.
     */
    private static boolean isLegacy(Path path) {
        if (path.getFileName().toString().endsWith(".ogg")) return Files.isRegularFile(path);
        return Files.isDirectory(path) && !Files.exists(path.resolve("pack.json"));
    }
}
