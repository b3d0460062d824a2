package net.minecraft;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's TextureManager. */
public class class_1060 {
    public final Map<class_2960, class_1044> textures = new LinkedHashMap<>();
    private final class_3300 resources = new class_3300() {
    };

    public void method_4616(class_2960 id, class_1044 texture) {
        try {
            texture.method_4625(resources);
        } catch (IOException e) {
            // A texture that fails to load is still stored here, whereas the game puts its missing
            // texture in its place.
            System.out.println("error texture " + id + " failed to load: " + e.getMessage());
        }
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public class_1044 method_4619(class_2960 id) {
        class_1044 texture = textures.get(id);
        if (texture == null) {
            texture = new class_1049(id);
            method_4616(id, texture);
        }
        return texture;
    }

    public void method_4615(class_2960 id) {
        class_1044 texture = textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }
}
