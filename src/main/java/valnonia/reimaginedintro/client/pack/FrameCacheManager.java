package valnonia.reimaginedintro.client.pack;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.config.VideoResolution;

/**
 * Lower-resolution JPEG copies of a pack's frames, kept in
 * {@code <intros>/.cache/<pack id>/<resolution>/{intro,loop}/<n>.jpg}, where n is the frame index
 * (1 = first frame). A pack's copy is ready when every frame is there and no older than the pack's
 * files, so a pack replaced under the same id has its copies made again.
 */
public class FrameCacheManager {

    private static final int JPEG_QUALITY = 90;

    // Keyed by "<pack id>/<resolution>@<pack files' time>", so a replaced pack starts with no
    // progress; clearAllCache empties it, which also stops running jobs.
    private static final Map<String, CacheProgress> progressByKey = new ConcurrentHashMap<>();
    // First-frame size per pack object ({} when unknown), so tooltips do not decode a frame on
    // every draw. A rescan makes new pack objects, which are probed again.
    private static final Map<IntroPack, int[]> frameSizes = Collections.synchronizedMap(new WeakHashMap<>());

    public enum Status { IDLE, GENERATING, READY, FAILED }

    public static class CacheProgress {
        public volatile Status status = Status.IDLE;
        private volatile int done;
        private volatile int total;

        /** Frames done out of all frames, 0 to 100. */
        public int getPercent() {
            if (total <= 0) return status == Status.READY ? 100 : 0;
            return (int) (done * 100L / total);
        }
    }

    private static Path getCacheRoot() {
        return IntroPackManager.getIntrosDir().resolve(".cache");
    }

    private static Path getFramePath(IntroPack pack, VideoResolution resolution, boolean isLoop, int index) {
        return getCacheRoot().resolve(pack.getId()).resolve(resolution.name())
                .resolve(isLoop ? "loop" : "intro").resolve(index + ".jpg");
    }

    private static String key(IntroPack pack, VideoResolution resolution) {
        return pack.getId() + "/" + resolution.name() + "@" + pack.getLastModified();
    }

    /** True when the cached copy exists and was made no earlier than the pack's files. */
    private static boolean isFresh(IntroPack pack, Path file) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
            return attributes.isRegularFile() && attributes.lastModifiedTime().toMillis() >= pack.getLastModified();
        } catch (IOException e) {
            return false;
        }
    }

    /** Null when the frame is not cached (yet), or its copy is older than the pack's files. */
    public static InputStream openCachedFrame(IntroPack pack, VideoResolution resolution, boolean isLoop, int index) throws IOException {
        if (pack == null || resolution == null || resolution == VideoResolution.ORIGINAL) return null;
        Path file = getFramePath(pack, resolution, isLoop, index);
        return isFresh(pack, file) ? Files.newInputStream(file) : null;
    }

    /**
     * Null when no cache job was started for this pack, as its files are now, and resolution since
     * the last clear.
     */
    public static CacheProgress getProgress(IntroPack pack, VideoResolution resolution) {
        if (pack == null || resolution == null) return null;
        return progressByKey.get(key(pack, resolution));
    }

    /**
     * True when every intro and loop frame has its cached copy, no older than the pack's files.
     * ORIGINAL needs no copy and is always ready; while a job runs the copy is not ready.
     */
    public static boolean isCacheReady(IntroPack pack, VideoResolution resolution) {
        if (pack == null || resolution == null) return false;
        if (resolution == VideoResolution.ORIGINAL) return true;
        CacheProgress progress = progressByKey.get(key(pack, resolution));
        if (progress != null && progress.status == Status.GENERATING) return false;
        for (int i = 1; i <= pack.getIntroFrameCount(); i++) {
            if (!isFresh(pack, getFramePath(pack, resolution, false, i))) return false;
        }
        for (int i = 1; i <= pack.getLoopFrameCount(); i++) {
            if (!isFresh(pack, getFramePath(pack, resolution, true, i))) return false;
        }
        return true;
    }

    /**
     * Makes the missing cached frames on a background daemon thread. Progress goes GENERATING,
     * then READY, or FAILED when a frame cannot be read or transcoded; the callback (may be null)
     * runs on that thread when the job ends. Nothing starts while a job for the same pack and
     * resolution runs, or when the resolution would not make the pack's frames smaller (ORIGINAL
     * included), since the frames are then played as they are.
     */
    public static void prepareCacheAsync(IntroPack pack, VideoResolution resolution, Runnable callback) {
        if (pack == null || clampResolutionForPack(pack, resolution) == VideoResolution.ORIGINAL) return;
        String key = key(pack, resolution);
        CacheProgress progress = new CacheProgress();
        progress.status = Status.GENERATING;
        synchronized (progressByKey) {
            CacheProgress running = progressByKey.get(key);
            if (running != null && running.status == Status.GENERATING) return;
            progressByKey.put(key, progress);
        }

        Thread thread = new Thread(() -> {
            try {
                generate(pack, resolution, key, progress);
            } finally {
                if (callback != null) callback.run();
            }
        }, "ReimaginedIntro-FrameCache");
        thread.setDaemon(true);
        thread.start();
    }

    private static void generate(IntroPack pack, VideoResolution resolution, String key, CacheProgress progress) {
        int introCount = pack.getIntroFrameCount();
        int loopCount = pack.getLoopFrameCount();
        progress.total = introCount + loopCount;
        long start = System.currentTimeMillis();
        try {
            for (int n = 1; n <= introCount + loopCount; n++) {
                boolean isLoop = n > introCount;
                int index = isLoop ? n - introCount : n;
                Path file = getFramePath(pack, resolution, isLoop, index);
                if (!isFresh(pack, file)) {
                    byte[] source;
                    try (InputStream in = isLoop ? pack.openLoopFrame(index) : pack.openIntroFrame(index)) {
                        if (in == null) throw new IOException("Missing " + (isLoop ? "loop" : "intro") + " frame #" + index);
                        source = in.readAllBytes();
                    }
                    byte[] jpeg = StbFrameTranscoder.transcodeJpeg(source, resolution, JPEG_QUALITY);
                    if (jpeg == null) throw new IOException("Could not transcode " + (isLoop ? "loop" : "intro") + " frame #" + index);
                    // A clear removed this job's progress: stop without writing more.
                    if (progressByKey.get(key) != progress) return;
                    // Written beside the target and renamed, so a reader never sees half a file.
                    Files.createDirectories(file.getParent());
                    Path temp = file.resolveSibling(index + ".jpg.tmp");
                    Files.write(temp, jpeg);
                    Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE);
                }
                progress.done = n;
            }
            progress.status = Status.READY;
            ReimaginedIntro.LOGGER.info("Prepared {} frames of intro pack {} at {} in {} ms",
                    introCount + loopCount, pack.getId(), resolution.getLabel(), System.currentTimeMillis() - start);
        } catch (Throwable t) {
            progress.status = Status.FAILED;
            ReimaginedIntro.LOGGER.error("Failed to prepare frames of intro pack {} at {}", pack.getId(), resolution.getLabel(), t);
        }
    }

    /**
     * ORIGINAL, then each resolution below the height of the pack's first frame, e.g. a 1080p
     * pack offers Max, 720p and 480p. Just ORIGINAL when the pack or its frame size is unknown.
     */
    public static List<VideoResolution> getAvailableResolutions(IntroPack pack) {
        List<VideoResolution> result = new ArrayList<>();
        result.add(VideoResolution.ORIGINAL);
        int[] size = getFrameSize(pack);
        if (size != null) {
            for (VideoResolution resolution : VideoResolution.values()) {
                if (resolution.needsDownscale(size[1])) result.add(resolution);
            }
        }
        return result;
    }

    /** The resolution when the pack offers it, else ORIGINAL (the pack is already that small). */
    public static VideoResolution clampResolutionForPack(IntroPack pack, VideoResolution resolution) {
        return resolution != null && getAvailableResolutions(pack).contains(resolution) ? resolution : VideoResolution.ORIGINAL;
    }

    /** The first frame's height as a label, e.g. "1080p"; null when unknown. */
    public static String formatResolutionLabel(IntroPack pack) {
        int[] size = getFrameSize(pack);
        return size != null ? size[1] + "p" : null;
    }

    /** Width and height of the first intro frame (or loop frame without intro); null when unknown. */
    private static int[] getFrameSize(IntroPack pack) {
        if (pack == null || (!pack.hasIntro() && !pack.hasLoop())) return null;
        int[] size = frameSizes.get(pack);
        if (size == null) {
            size = new int[0];
            try (InputStream in = pack.hasIntro() ? pack.openIntroFrame(1) : pack.openLoopFrame(1)) {
                int[] probed = in != null ? StbFrameTranscoder.probeDimensions(in.readAllBytes()) : null;
                if (probed != null) size = probed;
            } catch (Exception e) {
                ReimaginedIntro.LOGGER.warn("Failed to read the frame size of intro pack {}", pack.getId(), e);
            }
            frameSizes.put(pack, size);
        }
        return size.length == 2 ? size : null;
    }

    /** Total size of all cached files; 0 when there are none. */
    public static long getTotalCacheBytes() {
        Path root = getCacheRoot();
        if (!Files.isDirectory(root)) return 0L;
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).mapToLong(file -> {
                try {
                    return Files.size(file);
                } catch (IOException e) {
                    return 0L;
                }
            }).sum();
        } catch (Exception e) {
            ReimaginedIntro.LOGGER.warn("Failed to measure the frame cache", e);
            return 0L;
        }
    }

    /** Deletes the whole cache folder and forgets all progress, which stops running jobs. */
    public static void clearAllCache() {
        progressByKey.clear();
        try {
            IntroPackManager.deleteRecursively(getCacheRoot());
        } catch (IOException e) {
            ReimaginedIntro.LOGGER.error("Failed to clear the frame cache", e);
        }
    }
}
