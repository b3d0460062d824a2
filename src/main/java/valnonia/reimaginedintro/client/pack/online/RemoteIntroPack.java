package valnonia.reimaginedintro.client.pack.online;

import java.net.URI;
import java.util.List;
import java.util.Locale;

/**
 * One entry of the online catalog. Gson fills the fields straight from catalog.json, so their
 * names are the catalog's keys.
 */
public class RemoteIntroPack {

    private String id;
    private String name;
    private String author;
    private String description;
    private String version;
    // Same default as a pack manifest without an fps.
    private int fps = 30;
    private String resolution;
    private long size;
    private String thumbnail;
    private String download;
    private List<String> features;
    private boolean official;

    public String getId() { return orEmpty(id); }
    public String getName() { return orEmpty(name); }
    public String getAuthor() { return orEmpty(author); }
    public String getDescription() { return orEmpty(description); }
    public String getVersion() { return orEmpty(version); }
    public int getFps() { return fps; }
    /** A label such as "1080p", or null when the catalog gives none. */
    public String getResolution() { return resolution; }
    /** Size of the pack's zip in bytes; 0 when the catalog gives none. */
    public long getFileSizeBytes() { return size; }
    /** Absolute thumbnail address, or "" when the pack has no thumbnail. */
    public String getThumbnailUrl() { return orEmpty(thumbnail); }
    public boolean hasIntro() { return hasFeature("intro"); }
    public boolean hasLoop() { return hasFeature("loop"); }
    public boolean hasAudio() { return hasFeature("audio"); }
    public boolean isOfficial() { return official; }

    /** Absolute address of the pack's zip, or "" when the catalog gives none. */
    String getDownloadUrl() { return orEmpty(download); }

    /**
     * Turns the thumbnail and download addresses into absolute ones. The catalog may give them
     * relative to its own address, e.g. "packs/a.zip" next to ".../catalog.json".
     */
    void resolveUrls(URI catalogUri) {
        thumbnail = resolve(catalogUri, thumbnail);
        download = resolve(catalogUri, download);
    }

    private static String resolve(URI base, String url) {
        if (url == null || url.isEmpty()) return url;
        try {
            return base.resolve(url).toString();
        } catch (IllegalArgumentException e) {
            // Not a parsable address: it is kept as written, and fetching it fails later.
            return url;
        }
    }

    private boolean hasFeature(String feature) {
        return features != null && features.contains(feature);
    }

    private static String orEmpty(String s) {
        return s != null ? s : "";
    }

    /**
     * Compares dotted version numbers, e.g. "1.2" is older than "1.10" and "1.0" equals "1.0.0".
     * A part that is not a number counts as 0. A missing installed version is older than any
     * remote one.
     */
    public static boolean isNewerVersion(String installed, String remote) {
        if (remote == null || remote.trim().isEmpty()) return false;
        if (installed == null || installed.trim().isEmpty()) return true;
        String[] a = installed.trim().split("\\.");
        String[] b = remote.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parsePart(a[i]) : 0;
            long y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) return y > x;
        }
        return false;
    }

    private static long parsePart(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1024-based size text: "512 B", "1.5 KB", "12.3 MB", "1.2 GB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f %s", value, units[unit]);
    }
}
