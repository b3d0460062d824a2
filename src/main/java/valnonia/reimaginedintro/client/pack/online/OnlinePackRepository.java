package valnonia.reimaginedintro.client.pack.online;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

/**
 * The online pack catalog, remote thumbnails and pack downloads into the intros folder. All
 * network work runs on a small pool of daemon threads; callbacks run on those threads too.
 */
public final class OnlinePackRepository {
    private OnlinePackRepository() {}

    /** The catalog address can be pointed elsewhere, e.g. at a local server for tries and tests. */
    private static final String CATALOG_URL_PROPERTY = "reimaginedintro.catalogUrl";
    private static final String DEFAULT_CATALOG_URL =
            "https://raw.githubusercontent.com/valnonia/reimagined-intro-packs/main/catalog.json";

    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(20);

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "ReimaginedIntro-Online");
        t.setDaemon(true);
        return t;
    });

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private static final Gson GSON = new Gson();

    // ─────────────────── Catalog ───────────────────

    private static final Object CATALOG_LOCK = new Object();
    // Callbacks of every caller that asked while a fetch was running; all run when it ends.
    private static final List<Runnable> catalogCallbacks = new ArrayList<>();
    private static volatile boolean fetchingCatalog = false;
    private static volatile boolean loadedOnce = false;
    private static volatile List<RemoteIntroPack> cachedCatalog = List.of();
    private static volatile String catalogError = null;

    /** Shape of catalog.json. */
    private static final class Catalog {
        List<RemoteIntroPack> packs;
    }

    /**
     * Fetches the catalog in the background and calls {@code onDone} when the fetch ends, whether
     * it worked or not. With a catalog already loaded and no forced refresh, {@code onDone} is
     * called right away. A call made while a fetch runs starts no second one.
     */
    public static void fetchCatalogAsync(boolean forceRefresh, Runnable onDone) {
        if (!forceRefresh && loadedOnce) {
            if (onDone != null) onDone.run();
            return;
        }
        synchronized (CATALOG_LOCK) {
            if (onDone != null) catalogCallbacks.add(onDone);
            if (fetchingCatalog) return;
            fetchingCatalog = true;
        }
        EXECUTOR.execute(OnlinePackRepository::fetchCatalog);
    }

    private static void fetchCatalog() {
        try {
            URI uri = new URI(System.getProperty(CATALOG_URL_PROPERTY, DEFAULT_CATALOG_URL));
            HttpResponse<String> response = CLIENT.send(
                    HttpRequest.newBuilder(uri).timeout(REQUEST_TIMEOUT).GET().build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() / 100 != 2) throw new IOException("HTTP " + response.statusCode());

            Catalog catalog = GSON.fromJson(response.body(), Catalog.class);
            List<RemoteIntroPack> packs = new ArrayList<>();
            if (catalog != null && catalog.packs != null) {
                for (RemoteIntroPack pack : catalog.packs) {
                    // An entry without an id cannot be installed, so it is left out.
                    if (pack == null || pack.getId().isEmpty()) continue;
                    // Relative addresses are resolved against where the catalog was finally read
                    // from (after redirects).
                    pack.resolveUrls(response.uri());
                    packs.add(pack);
                }
            }
            cachedCatalog = List.copyOf(packs);
            catalogError = null;
            loadedOnce = true;
            ReimaginedIntro.LOGGER.info("Loaded online intro pack catalog: {} pack(s)", packs.size());
        } catch (JsonParseException e) {
            catalogError = "Invalid catalog file";
            ReimaginedIntro.LOGGER.warn("Online intro pack catalog is not valid JSON: {}", e.getMessage());
        } catch (Exception e) {
            // A failed refresh keeps the previously loaded list.
            catalogError = describe(e);
            ReimaginedIntro.LOGGER.warn("Could not load online intro pack catalog: {}", catalogError);
        } finally {
            List<Runnable> callbacks;
            synchronized (CATALOG_LOCK) {
                fetchingCatalog = false;
                callbacks = new ArrayList<>(catalogCallbacks);
                catalogCallbacks.clear();
            }
            for (Runnable callback : callbacks) callback.run();
        }
    }

    /** The last loaded catalog; empty before the first successful fetch. */
    public static List<RemoteIntroPack> getCachedCatalog() {
        return cachedCatalog;
    }

    /** True once a catalog fetch has succeeded. */
    public static boolean hasLoadedCatalogOnce() {
        return loadedOnce;
    }

    public static boolean isFetchingCatalog() {
        return fetchingCatalog;
    }

    /** Short message of the last fetch's failure, or null when it succeeded. */
    public static String getCatalogError() {
        return catalogError;
    }

    // ─────────────────── Thumbnails ───────────────────

    /** Downloads a thumbnail's bytes. The future never fails: it holds null when the download did. */
    public static CompletableFuture<byte[]> downloadThumbnailAsync(String url) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpResponse<byte[]> response = CLIENT.send(
                        HttpRequest.newBuilder(new URI(url)).timeout(REQUEST_TIMEOUT).GET().build(),
                        HttpResponse.BodyHandlers.ofByteArray());
                if (response.statusCode() / 100 != 2) {
                    ReimaginedIntro.LOGGER.debug("Thumbnail {} answered HTTP {}", url, response.statusCode());
                    return null;
                }
                return response.body();
            } catch (Exception e) {
                ReimaginedIntro.LOGGER.debug("Failed to download thumbnail {}: {}", url, describe(e));
                return null;
            }
        }, EXECUTOR);
    }

    // ─────────────────── Downloads ───────────────────

    public enum Status { IDLE, DOWNLOADING, INSTALLING, COMPLETED, FAILED }

    /** State of one download, read by the pack screen while it draws. */
    public static class DownloadProgress {
        public volatile Status status = Status.IDLE;
        public volatile String errorMessage;
        private volatile long downloadedBytes;
        // -1 when the size is unknown.
        private volatile long totalBytes = -1;

        /** 0..100, or -1 when the size is unknown. */
        public int getPercent() {
            long total = totalBytes;
            if (total <= 0) return -1;
            return (int) Math.min(100, downloadedBytes * 100 / total);
        }
    }

    // Keyed by the pack id for catalog packs, and by "url_<hash>" for direct URLs.
    private static final Map<String, DownloadProgress> downloads = new ConcurrentHashMap<>();

    public static DownloadProgress getDownloadProgress(String key) {
        return downloads.get(key);
    }

    public static void clearDownloadState(String id) {
        downloads.remove(id);
    }

    /** Forgets the key's download only if it failed, so a retry starts clean. */
    public static void clearFailedState(String key) {
        DownloadProgress progress = downloads.get(key);
        if (progress != null && progress.status == Status.FAILED) downloads.remove(key, progress);
    }

    /** Downloads a catalog pack and installs it as intros/<id>.zip. */
    public static void downloadPackAsync(RemoteIntroPack pack, Runnable onDone) {
        startDownload(pack.getId(), pack.getDownloadUrl(), pack.getId(), pack.getFileSizeBytes(), onDone);
    }

    /**
     * Downloads a pack zip from any URL. Its key is the one the pack screen computes; its pack id
     * is the zip's file name, e.g. ".../releases/neon.zip" installs as "neon".
     */
    public static void downloadFromDirectUrlAsync(String url, Runnable onDone) {
        String key = "url_" + Integer.toHexString(url.hashCode());
        String packId = "";
        try {
            String path = new URI(url).getPath();
            if (path != null) {
                packId = path.substring(path.lastIndexOf('/') + 1);
                if (packId.toLowerCase(Locale.ROOT).endsWith(".zip")) {
                    packId = packId.substring(0, packId.length() - 4);
                }
            }
        } catch (URISyntaxException e) {
            // The download itself reports the bad URL.
        }
        startDownload(key, url, packId.isEmpty() ? key : packId, -1, onDone);
    }

    private static void startDownload(String key, String url, String packId, long expectedSize, Runnable onDone) {
        DownloadProgress progress = new DownloadProgress();
        progress.status = Status.DOWNLOADING;
        synchronized (downloads) {
            // A download that is still running for this key is left alone.
            DownloadProgress current = downloads.get(key);
            if (current != null && (current.status == Status.DOWNLOADING || current.status == Status.INSTALLING)) return;
            downloads.put(key, progress);
        }
        EXECUTOR.execute(() -> runDownload(url, packId, expectedSize, progress, onDone));
    }

    private static void runDownload(String url, String packId, long expectedSize, DownloadProgress progress, Runnable onDone) {
        Path temp = null;
        try {
            Path introsDir = IntroPackManager.getIntrosDir();
            Path target = introsDir.resolve(packId + ".zip");
            // An id holding a path separator, or "." / "..", would reach outside the intros folder
            // (and names starting with '.' are not packs anyway).
            if (packId.startsWith(".") || !introsDir.equals(target.getParent())) {
                throw new IOException("Invalid pack id: " + packId);
            }
            Files.createDirectories(introsDir);

            HttpResponse<InputStream> response = CLIENT.send(
                    HttpRequest.newBuilder(new URI(url)).timeout(REQUEST_TIMEOUT).GET().build(),
                    HttpResponse.BodyHandlers.ofInputStream());
            try (InputStream in = response.body()) {
                if (response.statusCode() / 100 != 2) throw new IOException("HTTP " + response.statusCode());
                // Without a Content-Length the catalog's size stands in; with neither the percent
                // stays unknown.
                long length = response.headers().firstValueAsLong("Content-Length").orElse(expectedSize);
                progress.totalBytes = length > 0 ? length : -1;

                // The temporary file sits in the intros folder so the final move is a rename. Its
                // leading '.' keeps it from being read as a pack meanwhile.
                temp = Files.createTempFile(introsDir, ".download-", ".tmp");
                try (OutputStream out = Files.newOutputStream(temp)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        progress.downloadedBytes += n;
                    }
                }
            }

            progress.status = Status.INSTALLING;
            if (!isPackZip(temp)) throw new IOException("Not a valid intro pack zip");

            // A folder pack of the same id would clash with the zip, so it goes.
            Path folder = introsDir.resolve(packId);
            if (Files.isDirectory(folder)) IntroPackManager.deleteRecursively(folder);
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            temp = null;

            IntroPackManager.reloadPacks();
            progress.status = Status.COMPLETED;
            ReimaginedIntro.LOGGER.info("Installed intro pack '{}' from {}", packId, url);
        } catch (Exception e) {
            progress.errorMessage = describe(e);
            progress.status = Status.FAILED;
            ReimaginedIntro.LOGGER.warn("Failed to download intro pack from {}: {}", url, progress.errorMessage);
        } finally {
            if (temp != null) {
                try {
                    Files.deleteIfExists(temp);
                } catch (IOException e) {
                    ReimaginedIntro.LOGGER.debug("Could not delete temporary download {}", temp);
                }
            }
            if (onDone != null) onDone.run();
        }
    }

    /**
     * A pack zip holds pack.json, or at least one .png / .jpg frame in intro/ or loop/, at its
     * root. A file that is not a zip at all is not a pack either.
     */
    private static boolean isPackZip(Path file) {
        try (ZipFile zip = new ZipFile(file.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) continue;
                String name = entry.getName();
                if (name.equals("pack.json")) return true;
                String lower = name.toLowerCase(Locale.ROOT);
                if ((lower.startsWith("intro/") || lower.startsWith("loop/"))
                        && lower.indexOf('/') == lower.lastIndexOf('/')
                        && (lower.endsWith(".png") || lower.endsWith(".jpg"))) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    // ─────────────────── URLs typed by the user ───────────────────

    /** Trims the text and adds "https://" when it names no scheme, e.g. "example.com/a.zip". */
    public static String normalizeUserUrl(String raw) {
        String url = raw == null ? "" : raw.trim();
        if (!url.isEmpty() && !url.contains("://")) url = "https://" + url;
        return url;
    }

    /** Throws an IllegalArgumentException with a readable message unless the URL is http(s) with a host. */
    public static void validateHttpUri(String url) {
        if (url == null || url.trim().isEmpty()) throw new IllegalArgumentException("URL is empty");
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid URL: " + e.getReason());
        }
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            throw new IllegalArgumentException("Only http:// and https:// URLs are supported");
        }
        if (uri.getHost() == null || uri.getHost().isEmpty()) {
            throw new IllegalArgumentException("URL has no host");
        }
    }

    /** A short message for the screen: the first message in the cause chain, else the exception's name. */
    private static String describe(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t.getMessage() != null && !t.getMessage().isBlank()) return t.getMessage();
        }
        return e.getClass().getSimpleName();
    }
}
