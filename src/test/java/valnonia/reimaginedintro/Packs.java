package valnonia.reimaginedintro;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Makes intro packs, frames and settings for the tests. */
public final class Packs {
    /** Intro frame i (from 0) has colour INTRO[i % 8]; loop frame j has LOOP[j % 3]. */
    public static final int[] INTRO = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0xFF00FF, 0x808080, 0xFF8000};
    public static final int[] LOOP = {0x102030, 0x405060, 0x708090};

    private Packs() {
    }

    /** A picture of one colour, PNG or JPEG by the file's name. */
    public static void image(Path file, int width, int height, int rgb) throws IOException {
        Files.createDirectories(file.getParent());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, file.toString().endsWith(".jpg") ? "jpg" : "png", file.toFile());
    }

    /**
     * A pack folder with pack.json, intro and loop frames of width x 36, and with extras also
     * intro.ogg, the six panorama faces (face i: colour 0x100000 * (i + 1), 8x8), an overlay
     * (100x50) and a thumbnail.
     */
    public static Path pack(Path intros, String id, int fps, int intro, int loop, boolean extras, int width, int height) throws IOException {
        Path dir = intros.resolve(id);
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("pack.json"), "{\"name\": \"Pack " + id + "\", \"author\": \"Tester\", \"version\": \"1.0.0\", \"fps\": " + fps + "}");
        for (int i = 0; i < intro; i++) {
            image(dir.resolve("intro/" + (i + 1) + ".png"), width, height, INTRO[i % INTRO.length]);
        }
        for (int i = 0; i < loop; i++) {
            image(dir.resolve("loop/" + (i + 1) + ".png"), width, height, LOOP[i % LOOP.length]);
        }
        if (extras) {
            Files.write(dir.resolve("intro.ogg"), audio());
            for (int i = 0; i < 6; i++) {
                image(dir.resolve("panorama/panorama_" + i + ".png"), 8, 8, 0x100000 * (i + 1));
            }
            image(dir.resolve("panorama_overlay.png"), 100, 50, 0x0000C0);
            image(dir.resolve("thumbnail.png"), 32, 18, 0xC06000);
        }
        return dir;
    }

    public static Path pack(Path intros, String id, int fps, int intro, int loop, boolean extras) throws IOException {
        return pack(intros, id, fps, intro, loop, extras, 64, 36);
    }

    /** A pack's audio: the mod's silent Ogg with a few bytes more, so it differs from the mod's own. */
    public static byte[] audio() throws IOException {
        try (InputStream in = Packs.class.getResourceAsStream("/assets/reimagined-intro/sounds/intro.ogg")) {
            byte[] ogg = in.readAllBytes();
            return java.util.Arrays.copyOf(ogg, ogg.length + 7);
        }
    }

    /** Zips a folder's contents into zip (the folder's files at the zip's root). */
    public static Path zip(Path folder, Path zip) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
            for (Path file : files) {
                zipOut.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                zipOut.write(Files.readAllBytes(file));
                zipOut.closeEntry();
            }
        }
        return zip;
    }

    /** Writes the mod's settings file in the game folder. */
    public static void config(Path game, String json) throws IOException {
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/reimagined-intro.json"), json);
    }

    /** How the stand-in prints a colour. */
    public static String hex(int rgb) {
        return String.format("#FF%06X", rgb);
    }
}
