package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/** Stand-in for Minecraft's SoundLoader: opens streamed sounds from the classpath's assets/. */
public class class_4237 {
    public CompletableFuture<class_4234> method_19744(class_2960 id, boolean repeatInstantly) {
        return CompletableFuture.supplyAsync(() -> {
            String path = "assets/" + id.method_12836() + "/" + id.method_12832();
            try {
                // Sounds are read straight from the classpath, so resource packs play no part,
                // unlike Minecraft, which opens them through its resource factory.
                InputStream in = class_4237.class.getClassLoader().getResourceAsStream(path);
                if (in == null) {
                    throw new IOException("Missing sound resource " + path);
                }
                class_4228 stream = new class_4228(in);
                stream.origin = path;
                return repeatInstantly ? new class_4856(unused -> stream, in) : stream;
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, class_156.method_55473());
    }
}
