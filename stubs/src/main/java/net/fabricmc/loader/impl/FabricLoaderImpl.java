/*
 * Unlike Fabric Loader, this stub takes its game folder from a system property and knows mods only
 * from a fixed list plus the fabric.mod.json files on the classpath.
 */
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;

/**
 * Stand-in for Fabric Loader: the game folder comes from the system property standin.gameDir
 * (set by the launcher); the mods are the fabric.mod.json files on the classpath, plus the game,
 * the loader, the key-binding API and Mod Menu, which the stand-in provides. It runs the client
 * entrypoints and keeps the modmenu ones for the Mod Menu stand-in.
 */
public final class FabricLoaderImpl implements net.fabricmc.loader.api.FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private final Set<String> mods = new LinkedHashSet<>(List.of("minecraft", "java", "fabricloader", "fabric-key-binding-api-v1", "modmenu"));
    private final Map<String, String> translations = new HashMap<>();
    public final List<Object> modMenuEntrypoints = new ArrayList<>();

    @Override
    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("standin.gameDir", ".")).toAbsolutePath().normalize();
    }

    @Override
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return dir;
    }

    /** The en_us name of a translation key from the mods' lang files, or the key itself. */
    public String translate(String key) {
        return translations.getOrDefault(key, key);
    }

    public void invokeClientEntrypoints() {
        List<String> clientEntrypoints = new ArrayList<>();
        try {
            ClassLoader loader = FabricLoaderImpl.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (InputStream in = url.openStream()) {
                    mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                String id = mod.get("id").getAsString();
                mods.add(id);
                try (InputStream in = loader.getResourceAsStream("assets/" + id + "/lang/en_us.json")) {
                    if (in != null) {
                        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                                .entrySet().forEach(e -> translations.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null) {
                    continue;
                }
                for (String type : List.of("client", "modmenu")) {
                    if (!entrypoints.has(type)) {
                        continue;
                    }
                    for (JsonElement entry : entrypoints.getAsJsonArray(type)) {
                        // Each entry must be a plain class name with a no-argument constructor.
                        // Unlike Fabric, this stub accepts no Class::member reference and no
                        // language adapter.
                        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                        if (type.equals("client")) {
                            clientEntrypoints.add(name);
                        } else {
                            modMenuEntrypoints.add(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
                        }
                    }
                }
            }
            for (String name : clientEntrypoints) {
                System.out.println("entrypoint client " + name);
                ((ClientModInitializer) Class.forName(name, true, loader).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new RuntimeException("Could not start the mods' entrypoints", e);
        }
    }
}
