package valnonia.reimaginedintro.client.pack;

import com.google.gson.Gson;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import valnonia.reimaginedintro.ReimaginedIntro;

/**
 * An intro pack in the intros folder: a folder or a .zip, which behave the same. Its file list is
 * read once when the pack is made; files are opened when asked for.
 */
public class IntroPack {

    private static final Gson GSON = new Gson();

    private final String id;
    // The folder or zip in the intros folder; null for the built-in pack.
    private final Path path;
    private final boolean zip;
    // Paths relative to the pack root, separated by "/", e.g. "intro/0001.png".
    private final Set<String> files = new HashSet<>();
    private final List<String> introFrames = new ArrayList<>();
    private final List<String> loopFrames = new ArrayList<>();
    private Manifest manifest = new Manifest();
    private long fileSizeBytes;
    // Newest modification time of the zip or the folder's files, in ms; 0 for the built-in pack.
    private long lastModified;

    IntroPack(String id, Path path) throws IOException {
        this.id = id;
        this.path = path;
        this.zip = !Files.isDirectory(path);
        List<String> names = new ArrayList<>();
        if (zip) {
            fileSizeBytes = Files.size(path);
            lastModified = Files.getLastModifiedTime(path).toMillis();
            try (ZipFile zipFile = new ZipFile(path.toFile())) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) names.add(entry.getName());
                }
            }
        } else {
            try (Stream<Path> walk = Files.walk(path)) {
                for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
                    fileSizeBytes += attributes.size();
                    lastModified = Math.max(lastModified, attributes.lastModifiedTime().toMillis());
                    names.add(path.relativize(file).toString().replace('\\', '/'));
                }
            }
        }
        index(names);
    }

    /**
     * For packs that are not in the intros folder; the subclass opens files itself and calls
     * index with the names it has.
     */
    protected IntroPack(String id) {
        this.id = id;
        this.path = null;
        this.zip = false;
    }

    /**
     * Records the pack's files, orders its frames and reads pack.json. A manifest that cannot be
     * read is logged and leaves the defaults.
     */
    protected void index(Collection<String> names) {
        files.addAll(names);
        introFrames.addAll(framesIn("intro/"));
        loopFrames.addAll(framesIn("loop/"));
        if (files.contains("pack.json")) {
            try (InputStream in = openEntry("pack.json");
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Manifest read = GSON.fromJson(reader, Manifest.class);
                if (read != null) manifest = read;
            } catch (Exception e) {
                ReimaginedIntro.LOGGER.warn("Failed to read pack.json of intro pack {}", id, e);
            }
        }
    }

    /**
     * Frame files directly in folder, .png or .jpg, named by a number, in numeric order, e.g.
     * 1.png, 2.png, 10.png or 0001.jpg, 0002.jpg. Other names are not frames.
     */
    private List<String> framesIn(String folder) {
        List<String> frames = new ArrayList<>();
        for (String name : files) {
            if (name.startsWith(folder) && frameNumber(name.substring(folder.length())) >= 0) {
                frames.add(name);
            }
        }
        frames.sort(Comparator.<String>comparingLong(name -> frameNumber(name.substring(folder.length())))
                .thenComparing(Comparator.naturalOrder()));
        return frames;
    }

    /** The number in a frame's file name, or -1 when the name is not a frame. */
    private static long frameNumber(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        if (!lower.endsWith(".png") && !lower.endsWith(".jpg")) return -1;
        String digits = fileName.substring(0, fileName.length() - 4);
        if (digits.isEmpty() || digits.length() > 18 || !digits.chars().allMatch(ch -> ch >= '0' && ch <= '9')) return -1;
        return Long.parseLong(digits);
    }

    /**
     * Opens a file of the pack by its relative path, or returns null when the pack has no such
     * file. A zip is opened for each call and closed with the returned stream, so the pack never
     * keeps its zip open.
     */
    protected InputStream openEntry(String name) throws IOException {
        if (!files.contains(name)) return null;
        if (!zip) return Files.newInputStream(path.resolve(name));

        ZipFile zipFile = new ZipFile(path.toFile());
        try {
            ZipEntry entry = zipFile.getEntry(name);
            if (entry == null) {
                zipFile.close();
                return null;
            }
            return new FilterInputStream(zipFile.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        zipFile.close();
                    }
                }
            };
        } catch (IOException | RuntimeException e) {
            zipFile.close();
            throw e;
        }
    }

    public String getId() {
        return id;
    }

    /** The manifest's name, or the id when the name is empty. */
    public String getName() {
        return manifest.name != null && !manifest.name.isBlank() ? manifest.name.trim() : id;
    }

    public Manifest getManifest() {
        return manifest;
    }

    public int getFps() {
        return manifest.fps;
    }

    public boolean isOfficial() {
        return manifest.official;
    }

    /** The folder or zip in the intros folder; null for the built-in pack. */
    Path getPath() {
        return path;
    }

    public boolean hasIntro() {
        return !introFrames.isEmpty();
    }

    public boolean hasLoop() {
        return !loopFrames.isEmpty();
    }

    public int getIntroFrameCount() {
        return introFrames.size();
    }

    public int getLoopFrameCount() {
        return loopFrames.size();
    }

    /**
     * Intro frames x 1000 / fps, e.g. 90 frames at 30 fps give 3000 ms. The fps floor of 1
     * matches FrameStreamer's source rate.
     */
    public long getIntroDurationMs() {
        return introFrames.size() * 1000L / Math.max(1, getFps());
    }

    /** The zip's size, or the total size of the folder's files. */
    public long getFileSizeBytes() {
        return fileSizeBytes;
    }

    /** When the pack's files last changed (ms); copies made before that are stale. */
    long getLastModified() {
        return lastModified;
    }

    /** Index 1 is the first frame; null when the index is out of range. */
    public InputStream openIntroFrame(int index) throws IOException {
        return index >= 1 && index <= introFrames.size() ? openEntry(introFrames.get(index - 1)) : null;
    }

    public InputStream openLoopFrame(int index) throws IOException {
        return index >= 1 && index <= loopFrames.size() ? openEntry(loopFrames.get(index - 1)) : null;
    }

    public boolean hasAudio() {
        return files.contains("intro.ogg");
    }

    public InputStream openAudio() throws IOException {
        return openEntry("intro.ogg");
    }

    /** True when any of the six faces panorama/panorama_0.png to panorama_5.png exists. */
    public boolean hasPanorama() {
        for (int i = 0; i < 6; i++) {
            if (files.contains(panoramaFace(i))) return true;
        }
        return false;
    }

    /** Null for a missing face. */
    public InputStream openPanoramaFace(int index) throws IOException {
        return openEntry(panoramaFace(index));
    }

    private static String panoramaFace(int index) {
        return "panorama/panorama_" + index + ".png";
    }

    public boolean hasPanoramaOverlay() {
        return files.contains("panorama_overlay.png");
    }

    public InputStream openPanoramaOverlay() throws IOException {
        return openEntry("panorama_overlay.png");
    }

    /** Null when the pack has no thumbnail.png. */
    public InputStream openThumbnail() throws IOException {
        return openEntry("thumbnail.png");
    }

    /**
     * pack.json, read with Gson. Fields missing from the file keep these defaults; missing strings
     * read as "".
     */
    public static class Manifest {
        private String name = "";
        private String author = "";
        private String description = "";
        private String version = "";
        private int fps = 30;
        private boolean official = false;

        public String getAuthor() {
            return author != null ? author : "";
        }

        public String getDescription() {
            return description != null ? description : "";
        }

        public String getVersion() {
            return version != null ? version : "";
        }
    }
}
