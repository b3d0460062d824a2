package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for Minecraft's SoundManager: resolves a sound through its namespace's sounds.json to
 * namespace:sounds/&lt;name&gt;.ogg, loads it through the sound loader and records it as playing
 * until it is stopped. Nothing is heard.
 */
public class class_1144 {
    public final Map<class_1113, String> playing = new LinkedHashMap<>();
    private final class_4237 loader = new class_4237();

    public void method_4873(class_1113 sound) {
        class_2960 file = resolve(sound.method_4775());
        if (file == null) {
            System.out.println("error sound " + sound.method_4775() + " is not in any sounds.json");
            return;
        }
        String head = sound.method_4775() + " volume=" + String.format(java.util.Locale.ROOT, "%.2f", sound.method_4781()) + " file=" + file;
        synchronized (playing) {
            playing.put(sound, head + " stream=loading");
        }
        loader.method_19744(file, false).whenComplete((stream, error) -> {
            synchronized (playing) {
                if (playing.containsKey(sound)) {
                    playing.put(sound, head + " " + (error != null ? "error=" + error.getCause() : stream.describe()));
                }
            }
        });
    }

    public void method_4870(class_1113 sound) {
        synchronized (playing) {
            playing.remove(sound);
        }
    }

    /**
     * A sound counts as playing until it is stopped, because this stub never finishes one, unlike
     * the game.
     */
    public boolean method_4877(class_1113 sound) {
        synchronized (playing) {
            return playing.containsKey(sound);
        }
    }

    private static class_2960 resolve(class_2960 event) {
        String path = "assets/" + event.method_12836() + "/sounds.json";
        try (InputStream in = class_1144.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            JsonObject sounds = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject entry = sounds.getAsJsonObject(event.method_12832());
            if (entry == null) {
                return null;
            }
            // Only the first listed sound is used, whereas the game picks among an event's sounds
            // by weight.
            JsonElement first = entry.getAsJsonArray("sounds").get(0);
            String name = first.isJsonObject() ? first.getAsJsonObject().get("name").getAsString() : first.getAsString();
            class_2960 id = class_2960.parse(name);
            return class_2960.method_60655(id.method_12836(), "sounds/" + id.method_12832() + ".ogg");
        } catch (Exception e) {
            return null;
        }
    }
}
