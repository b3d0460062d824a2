package valnonia.reimaginedintro.client.pack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The built-in pack, read from the mod's own resources under
 * {@code assets/reimagined-intro/default_pack/}. Its audio is the mod's intro sound, which plays
 * through sounds.json like any other sound.
 */
public class DefaultIntroPack extends IntroPack {

    static final String ID = "default";
    private static final String ROOT = "assets/reimagined-intro/default_pack/";
    private static final String AUDIO = "assets/reimagined-intro/sounds/intro.ogg";

    private final boolean hasAudio;

    public DefaultIntroPack() {
        super(ID);
        this.hasAudio = exists(AUDIO);
        index(findFiles());
    }

    /**
     * Resources cannot be listed, so the known names are probed: pack.json, thumbnail and
     * panorama files, and frames numbered 1, 2, 3 ... until the first number with neither a
     * .png nor a .jpg.
     */
    private static List<String> findFiles() {
        List<String> names = new ArrayList<>();
        List<String> candidates = new ArrayList<>(List.of("pack.json", "thumbnail.png", "panorama_overlay.png"));
        for (int i = 0; i < 6; i++) {
            candidates.add("panorama/panorama_" + i + ".png");
        }
        for (String name : candidates) {
            if (exists(ROOT + name)) names.add(name);
        }
        for (String folder : new String[]{"intro/", "loop/"}) {
            for (int i = 1; ; i++) {
                String png = folder + i + ".png";
                String jpg = folder + i + ".jpg";
                if (exists(ROOT + png)) {
                    names.add(png);
                } else if (exists(ROOT + jpg)) {
                    names.add(jpg);
                } else {
                    break;
                }
            }
        }
        return names;
    }

    private static boolean exists(String resource) {
        return DefaultIntroPack.class.getClassLoader().getResource(resource) != null;
    }

    @Override
    protected InputStream openEntry(String name) throws IOException {
        return DefaultIntroPack.class.getClassLoader().getResourceAsStream(ROOT + name);
    }

    @Override
    public boolean hasAudio() {
        return hasAudio;
    }

    @Override
    public InputStream openAudio() throws IOException {
        return DefaultIntroPack.class.getClassLoader().getResourceAsStream(AUDIO);
    }
}
