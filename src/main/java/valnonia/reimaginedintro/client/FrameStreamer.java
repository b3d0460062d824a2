/*
 * Turns the active pack's numbered intro and loop frames into one registered texture and picks the
 * frame to show from elapsed time. update maps elapsed time to a phase and a source frame through
 * the configured VideoFps. It uploads that frame only when it changes, prunes cached images behind
 * it, and queues the decoding of the next few steps on a background thread. Decoded images wait in
 * predecodedCache under keys "i_N" or "l_N", and uploadFrame removes each image it uses, so a
 * cached image is consumed once. init must run before uploads, and update and loadLastIntroFrame
 * call it themselves; cleanup empties the cache, bumps a generation counter so running prefetch
 * tasks discard their work, and releases the texture.
 */
package valnonia.reimaginedintro.client;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.config.VideoFps;
import valnonia.reimaginedintro.client.config.VideoResolution;
import valnonia.reimaginedintro.client.pack.FrameCacheManager;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;
import valnonia.reimaginedintro.client.pack.StbFrameTranscoder;

/**
 * Streams and decodes image sequence frames (intro and loop) into a dynamic texture,
 * decoding frames lazily and prefetching upcoming ones on a background thread.
 */
public class FrameStreamer {

    /**
     * uploadFrame registers any replacement texture under this same id, so drawing code can always
     * use one id.
     */
    public static final class_2960 TEXTURE_ID = ReimaginedIntro.id("active_frame");

    /**
     * Replaced by uploadFrame when a frame's size differs from it, and set to null by cleanup.
     */
    private static class_1043 dynamicTexture;
    /**
     * -1 means nothing uploaded yet; update compares its target frame with this to skip redundant
     * uploads.
     */
    private static int lastUploadedFrame = -1;
    private static boolean isLoopingPhase = false;
    /** The phase of lastUploadedFrame, as the same index can name an intro and a loop frame. */
    private static boolean lastUploadedLoop = false;
    /** Raised by cleanup, so prefetch tasks submitted before it drop what they decode. */
    private static int cacheGeneration = 0;

    /**
     * Set by init and cleared by cleanup; update and loadLastIntroFrame check it to initialize
     * lazily.
     */
    private static volatile boolean initialized = false;
    /**
     * True only after a decoded frame has been uploaded, not after the 1x1 black placeholder.
     */
    private static volatile boolean hasValidTexture = false;

    // Cache for pre-decoded frames to avoid decoding on the main thread during transition/prefetch
    private static final ConcurrentHashMap<String, class_1011> predecodedCache = new ConcurrentHashMap<>();
    /**
     * There is one daemon thread, so prefetch tasks run one at a time in submission order and do
     * not keep the JVM alive.
     */
    private static final ExecutorService prefetchExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ReimaginedIntro-Prefetcher");
        t.setDaemon(true);
        return t;
    });

    public static int getIntroFrameCount() {
        IntroPack pack = IntroPackManager.getActivePack();
        return pack != null && pack.hasIntro() ? pack.getIntroFrameCount() : 0;
    }

    public static int getLoopFrameCount() {
        IntroPack pack = IntroPackManager.getActivePack();
        return pack != null && pack.hasLoop() ? pack.getLoopFrameCount() : 0;
    }

    /**
     * With no pack this falls back to 30 fps, and it clamps to at least 1 so the divisions by fps
     * elsewhere never divide by zero.
     */
    public static int getSourceFps() {
        IntroPack pack = IntroPackManager.getActivePack();
        return pack != null ? Math.max(1, pack.getFps()) : 30;
    }

    /**
     * An effective rate of 30 fps gives 1000 / 30 = 33 ms; above 1000 fps the quotient would be 0,
     * so it is clamped to 1.
     */
    public static long getFrameDurationMs() {
        int effectiveFps = ModConfig.get().getVideoFps().getEffectiveFps(getSourceFps());
        return Math.max(1L, 1000L / effectiveFps);
    }

    public static long getIntroTotalDurationMs() {
        IntroPack pack = IntroPackManager.getActivePack();
        return pack != null && pack.hasIntro() ? pack.getIntroDurationMs() : 0;
    }

    /**
     * synchronized and guarded by initialized, so repeated calls create and register only one
     * texture. The texture takes the size of frame 1, and frame indices start at 1; it falls back
     * to 1920x1080 when nothing decodes.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }

        IntroPack pack = IntroPackManager.getActivePack();
        // A pack with a loop but no intro starts on loop frame 1; every other pack starts on intro
        // frame 1.
        boolean startWithLoop = pack != null && !pack.hasIntro() && pack.hasLoop();
        class_1011 firstFrame = pack != null ? loadFrame(startWithLoop, 1) : null;

        int w = firstFrame != null ? firstFrame.method_4307() : 1920;
        int h = firstFrame != null ? firstFrame.method_4323() : 1080;

        dynamicTexture = new SmoothDynamicTexture(w, h, false);
        class_310.method_1551().method_1531().method_4616(TEXTURE_ID, dynamicTexture);

        initialized = true;
        lastUploadedFrame = -1;

        if (firstFrame != null) {
            // The first frame is put in the cache so that uploadFrame takes it from there instead
            // of decoding it a second time.
            predecodedCache.put(cacheKey(startWithLoop, 1), firstFrame);
            uploadFrame(startWithLoop, 1);
            lastUploadedFrame = 1;
            lastUploadedLoop = startWithLoop;
        } else {
            // With no frame, a 1x1 opaque black image gives the registered texture some content;
            // hasValidTexture stays false.
            class_1011 blank = new class_1011(1, 1, false);
            blank.method_4305(0, 0, 0xFF000000);
            dynamicTexture.method_4526(blank);
            dynamicTexture.method_4524();
        }

        if (pack != null && (pack.hasIntro() || pack.hasLoop())) {
            // Decoding of the steps right after frame 1 is queued at once, so the first updates
            // rarely decode on the calling thread.
            prefetchUpcomingSteps(startWithLoop, 1, 4);
        }
    }

    /**
     * Shows the final intro frame and records it as last uploaded, so the next update does not
     * upload the same frame again.
     */
    public static void loadLastIntroFrame() {
        if (!initialized) {
            init();
        }

        int introCount = getIntroFrameCount();
        if (introCount > 0) {
            uploadFrame(false, introCount);
            lastUploadedFrame = introCount;
            lastUploadedLoop = false;
        }
    }

    /**
     * Queues loop steps 0 to 3 ahead of the switch to the loop phase; it does nothing when the
     * pack has no loop frames.
     */
    public static void warmupLoop() {
        int loopCount = getLoopFrameCount();
        if (loopCount > 0) {
            prefetchUpcomingSteps(true, 0, 4);
        }
    }

    public static void update(long elapsedMs) {
        if (!initialized) {
            init();
        }

        int introCount = getIntroFrameCount();
        int loopCount = getLoopFrameCount();
        long introDuration = getIntroTotalDurationMs();
        int srcFps = getSourceFps();
        VideoFps fpsSetting = ModConfig.get().getVideoFps();

        // The loop phase applies when there is no intro or the intro's duration has passed.
        // Without loop frames the method returns and leaves the last uploaded frame and
        // isLoopingPhase as they were.
        boolean inLoop = introCount == 0 || elapsedMs >= introDuration;
        if (inLoop && loopCount <= 0) {
            return;
        }
        isLoopingPhase = inLoop;

        int activeCount = inLoop ? loopCount : introCount;
        // Loop time counts from the end of the intro: with an intro of 5000 ms and elapsed 5600
        // ms, phaseElapsed is 600 ms.
        long phaseElapsed = inLoop
                ? (introCount > 0 ? Math.max(0, elapsedMs - introDuration) : Math.max(0, elapsedMs))
                : Math.max(0, elapsedMs);

        // The phase time becomes a step at the effective rate, and the step becomes a source frame
        // index, both through VideoFps.
        long currentStep = fpsSetting.computeSampleStep(phaseElapsed, srcFps, activeCount, inLoop);
        int targetFrame = fpsSetting.mapStepToSourceFrame(currentStep, srcFps, activeCount, inLoop);

        // The frame is uploaded, pruned and prefetched only when the target or its phase changes.
        if (targetFrame != lastUploadedFrame || inLoop != lastUploadedLoop) {
            uploadFrame(inLoop, targetFrame);
            lastUploadedFrame = targetFrame;
            lastUploadedLoop = inLoop;
            pruneStaleFrames(inLoop, targetFrame);
            prefetchUpcomingSteps(inLoop, currentStep + 1, 4);

            // Stride is the number of source frames per shown step, rounded up: a 60 fps source
            // shown at 24 fps gives ceil(2.5) = 3.
            int stride = Math.max(1, (int) Math.ceil((double) srcFps / fpsSetting.getEffectiveFps(srcFps)));
            // Near the end of the intro, loop steps are queued too. With 120 intro frames and
            // stride 3 the window is max(8, 6) = 8, so this starts at frame 112.
            if (!inLoop && introCount > 0 && targetFrame >= introCount - Math.max(8, 2 * stride) && loopCount > 0) {
                prefetchUpcomingSteps(true, 0, 4);
            }
        }
    }

    private static void pruneStaleFrames(boolean isLoop, int currentFrame) {
        if (predecodedCache.isEmpty()) {
            return;
        }

        int loopCount = getLoopFrameCount();
        int srcFps = getSourceFps();
        int effectiveFps = ModConfig.get().getVideoFps().getEffectiveFps(srcFps);
        // The window is five strides and at least 8 frames: stride 3 keeps 15 frames ahead, stride
        // 1 keeps 8.
        int keepWindow = Math.max(8, 5 * Math.max(1, (int) Math.ceil((double) srcFps / effectiveFps)));

        predecodedCache.entrySet().removeIf(entry -> {
            String key = entry.getKey();
            boolean entryIsLoop = key.startsWith("l_");

            // Once the loop has begun the intro never returns, so every intro image is closed and
            // dropped.
            if (isLoop && !entryIsLoop) {
                entry.getValue().close();
                return true;
            }
            // During the intro, loop images queued early are kept for the switch to the loop.
            if (isLoop != entryIsLoop) {
                return false;
            }

            try {
                int frame = Integer.parseInt(key.substring(2));
                boolean isStale;
                if (!isLoop) {
                    // The intro plays forward once, so any intro frame before the current one
                    // cannot be needed again.
                    isStale = frame < currentFrame;
                } else {
                    if (loopCount <= 0) {
                        return true;
                    }
                    // Distance is counted forward with wraparound. With 60 loop frames and the
                    // current frame 58, frame 2 is (2 - 58 + 60) % 60 = 4 ahead and is kept, while
                    // frame 57 is 59 ahead and is dropped.
                    int distance = (frame - currentFrame + loopCount) % loopCount;
                    isStale = distance > keepWindow;
                }
                if (isStale) {
                    entry.getValue().close();
                    return true;
                }
            } catch (Exception ignored) {
            }
            return false;
        });
    }

    /**
     * Uses the cached image, whose removal from the map ends the cache's hold on it, or else
     * decodes on the calling thread. If no texture exists or the size differs, the old texture is
     * closed and a new one is registered under TEXTURE_ID. When decoding fails, nothing changes.
     */
    private static void uploadFrame(boolean isLoop, int frameIndex) {
        String key = cacheKey(isLoop, frameIndex);
        class_1011 image = predecodedCache.remove(key);
        if (image == null) {
            image = loadFrame(isLoop, frameIndex);
        }

        if (image != null) {
            if (dynamicTexture == null
                    || dynamicTexture.method_4525() == null
                    || dynamicTexture.method_4525().method_4307() != image.method_4307()
                    || dynamicTexture.method_4525().method_4323() != image.method_4323()) {
                if (dynamicTexture != null) {
                    dynamicTexture.close();
                }
                dynamicTexture = new SmoothDynamicTexture(image.method_4307(), image.method_4323(), false);
                class_310.method_1551().method_1531().method_4616(TEXTURE_ID, dynamicTexture);
            }
            dynamicTexture.method_4526(image);
            dynamicTexture.method_4524();
            hasValidTexture = true;
        }
    }

    /**
     * The generation is captured when the task is submitted. The task maps each step to a frame
     * and stops when a frame is 0 or less, or, for the intro, when a step gives the same frame as
     * the one before. Frames that are already cached are skipped.
     */
    private static void prefetchUpcomingSteps(boolean isLoop, long startStep, int stepCount) {
        int max = isLoop ? getLoopFrameCount() : getIntroFrameCount();
        if (max <= 0 || stepCount <= 0) {
            return;
        }

        int srcFps = getSourceFps();
        VideoFps fpsSetting = ModConfig.get().getVideoFps();
        int generation = cacheGeneration;
        prefetchExecutor.submit(() -> {
            int previousFrame = -1;
            for (int i = 0; i < stepCount; i++) {
                int frame = fpsSetting.mapStepToSourceFrame(startStep + i, srcFps, max, isLoop);
                if (frame <= 0) {
                    break;
                }
                if (!isLoop && frame == previousFrame) {
                    break;
                }
                previousFrame = frame;

                String key = cacheKey(isLoop, frame);
                if (!predecodedCache.containsKey(key)) {
                    class_1011 img = loadFrame(isLoop, frame);
                    if (img != null) {
                        // A frame decoded for a cache that cleanup has since emptied is closed.
                        synchronized (FrameStreamer.class) {
                            if (generation == cacheGeneration) predecodedCache.put(key, img);
                            else img.close();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when there is no pack or decoding fails, and logs the failure.
     */
    private static class_1011 loadFrame(boolean isLoop, int frameIndex) {
        IntroPack pack = IntroPackManager.getActivePack();
        if (pack == null) {
            return null;
        }

        VideoResolution resolution = ModConfig.get().getVideoResolution();
        // For a reduced resolution, a pre-scaled cached frame is tried first. After a miss or a
        // read error the original frame is decoded and then downscaled to the same resolution.
        if (resolution != VideoResolution.ORIGINAL) {
            try (InputStream cached = FrameCacheManager.openCachedFrame(pack, resolution, isLoop, frameIndex)) {
                if (cached != null) {
                    return NativeImageDecoder.decode(cached);
                }
            } catch (Throwable t) {
                ReimaginedIntro.LOGGER.warn("Failed reading cached {} frame #{} for pack {}, falling back to original",
                        isLoop ? "loop" : "intro", frameIndex, pack.getId(), t);
            }

            FrameCacheManager.CacheProgress progress = FrameCacheManager.getProgress(pack, resolution);
            // A background cache build starts only when the cache is not ready and no build is
            // known or the build is idle, so repeated misses do not start duplicate builds.
            if (!FrameCacheManager.isCacheReady(pack, resolution)
                    && (progress == null || progress.status == FrameCacheManager.Status.IDLE)) {
                FrameCacheManager.prepareCacheAsync(pack, resolution, null);
            }
        }

        try (InputStream stream = isLoop ? pack.openLoopFrame(frameIndex) : pack.openIntroFrame(frameIndex)) {
            if (stream != null) {
                class_1011 decoded = NativeImageDecoder.decode(stream);
                return StbFrameTranscoder.downscaleNativeImageIfNeeded(decoded, resolution);
            }
        } catch (Throwable t) {
            ReimaginedIntro.LOGGER.error("Failed to decode " + (isLoop ? "loop" : "intro") + " frame #" + frameIndex + " from pack " + pack.getName(), t);
        }
        return null;
    }

    /**
     * The prefix keeps intro and loop frames with the same index apart; pruneStaleFrames relies on
     * the "l_" prefix and on its length of two characters.
     */
    private static String cacheKey(boolean isLoop, int frame) {
        return (isLoop ? "l_" : "i_") + frame;
    }

    public static class_2960 getTextureId() {
        return TEXTURE_ID;
    }

    public static boolean hasLoadedFrameTexture() {
        return initialized && hasValidTexture && dynamicTexture != null;
    }

    public static boolean isLooping() {
        return isLoopingPhase;
    }

    /**
     * This holds the same class lock that prefetch tasks take to insert images. Once the
     * generation is bumped here, a task still running closes its image instead of caching it.
     */
    public static synchronized void cleanup() {
        predecodedCache.values().forEach(class_1011::close);
        predecodedCache.clear();
        cacheGeneration++;
        hasValidTexture = false;
        initialized = false;
        lastUploadedFrame = -1;

        final class_1043 toClose = dynamicTexture;
        dynamicTexture = null;
        if (toClose != null) {
            class_310 mc = class_310.method_1551();
            Runnable releaseTask = () -> {
                if (mc != null && mc.method_1531() != null) {
                    mc.method_1531().method_4615(TEXTURE_ID);
                }
                toClose.close();
            };

            // The texture is released at once when mc is null or method_18854 returns true;
            // otherwise the release is queued through mc.execute.
            if (mc == null || mc.method_18854()) {
                releaseTask.run();
            } else {
                mc.execute(releaseTask);
            }
        }
    }
}
