package valnonia.reimaginedintro.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import valnonia.reimaginedintro.ReimaginedIntro;

/**
 * The mod's settings, kept in {@code <config dir>/reimagined-intro.json}. Loaded once on the
 * first get(); save() writes the current values back.
 */
public class ModConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static volatile ModConfig instance;

    public boolean enableIntro = true;
    public boolean enableTitleScreenLoop = true;
    public boolean showSkipPrompt = true;
    public boolean showOptionsButton = true;
    public float introVolume = 1.0f;
    // Id of the chosen intro pack; IntroPackManager falls back to the default pack when missing.
    public String activePack = "default";
    private VideoResolution videoResolution = VideoResolution.ORIGINAL;
    private VideoFps videoFps = VideoFps.ORIGINAL;

    public static ModConfig get() {
        ModConfig config = instance;
        if (config == null) {
            synchronized (ModConfig.class) {
                if (instance == null) {
                    instance = load();
                }
                config = instance;
            }
        }
        return config;
    }

    public static synchronized void save() {
        Path file = getConfigFile();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(get()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            ReimaginedIntro.LOGGER.error("Failed to save config to {}", file, e);
        }
    }

    /**
     * A missing file gives the defaults; an unreadable one is logged and also gives the defaults.
     * Fields missing from the file keep their defaults.
     */
    private static ModConfig load() {
        Path file = getConfigFile();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
                if (loaded != null) {
                    return loaded;
                }
            } catch (Exception e) {
                ReimaginedIntro.LOGGER.error("Failed to read config from {}, using defaults", file, e);
            }
        }
        return new ModConfig();
    }

    private static Path getConfigFile() {
        return FabricLoader.getInstance().getConfigDir().resolve(ReimaginedIntro.MOD_ID + ".json");
    }

    /**
     * A value missing from an older file, or one this version does not know, reads as null and
     * counts as ORIGINAL.
     */
    public VideoResolution getVideoResolution() {
        return videoResolution != null ? videoResolution : VideoResolution.ORIGINAL;
    }

    public void setVideoResolution(VideoResolution videoResolution) {
        this.videoResolution = videoResolution;
    }

    public VideoFps getVideoFps() {
        return videoFps != null ? videoFps : VideoFps.ORIGINAL;
    }

    public void setVideoFps(VideoFps videoFps) {
        this.videoFps = videoFps;
    }
}
