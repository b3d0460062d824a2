package valnonia.reimaginedintro.client.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

/** The frame sampling and sizes that playback and the frame cache rest on. */
class VideoSettingsTest {
    private static int[] frames(VideoFps fps, int sourceFps, int count, boolean loop, long... elapsedMs) {
        return LongStream.of(elapsedMs).mapToInt(ms -> fps.mapStepToSourceFrame(fps.computeSampleStep(ms, sourceFps, count, loop), sourceFps, count, loop)).toArray();
    }

    @Test
    void introFramesFollowTheClockAtTheEffectiveRateAndStopOnTheLast() {
        // 60 source fps shown at 24: steps 0, 1, 2 are frames 1, 3, 6 (a stride of up to 3).
        assertArrayEquals(new int[] {1, 3, 6}, new int[] {
                VideoFps.FPS_24.mapStepToSourceFrame(0, 60, 100, false), VideoFps.FPS_24.mapStepToSourceFrame(1, 60, 100, false),
                VideoFps.FPS_24.mapStepToSourceFrame(2, 60, 100, false)});
        assertArrayEquals(new int[] {1, 31, 90, 90}, frames(VideoFps.ORIGINAL, 30, 90, false, 0, 1000, 2990, 10_000));
        // At 15 of 60 fps every 4th frame shows: the last shown is 97.
        assertArrayEquals(new int[] {1, 61, 97}, frames(VideoFps.FPS_15, 60, 100, false, 0, 1000, 60_000));
        // A repeated last frame is what ends a prefetch run in the intro.
        assertEquals(VideoFps.FPS_24.mapStepToSourceFrame(40, 60, 100, false), VideoFps.FPS_24.mapStepToSourceFrame(41, 60, 100, false));
        assertEquals(0, VideoFps.ORIGINAL.mapStepToSourceFrame(0, 30, 0, false));
    }

    @Test
    void loopFramesWrapAroundTheirCycle() {
        // 10 frames at 60 fps shown at 24: one cycle is 4 steps (frames 1, 3, 6, 8), then again.
        assertArrayEquals(new int[] {1, 3, 6, 8, 1, 3}, LongStream.range(0, 6).mapToInt(s -> VideoFps.FPS_24.mapStepToSourceFrame(s, 60, 10, true)).toArray());
        assertArrayEquals(new int[] {1, 90, 1, 16}, frames(VideoFps.ORIGINAL, 30, 90, true, 0, 2990, 3000, 3500));
    }

    @Test
    void frameRateChoicesStayBelowTheSource() {
        assertEquals(List.of(VideoFps.ORIGINAL, VideoFps.FPS_24, VideoFps.FPS_15), VideoFps.getAvailableFps(30, true));
        assertEquals(List.of(VideoFps.ORIGINAL), VideoFps.getAvailableFps(60, false));
        assertEquals(VideoFps.ORIGINAL, VideoFps.FPS_30.clampToSourceFps(30));
        assertEquals(VideoFps.FPS_30, VideoFps.FPS_30.clampToSourceFps(60));
        assertEquals(20, VideoFps.FPS_24.getEffectiveFps(20));
    }

    @Test
    void resolutionsCapTheHeightAndKeepTheAspect() {
        assertArrayEquals(new int[] {1280, 720}, VideoResolution.P720.computeTargetDimensions(1920, 1080));
        assertArrayEquals(new int[] {853, 480}, VideoResolution.P480.computeTargetDimensions(1280, 720));
        assertArrayEquals(new int[] {1280, 720}, VideoResolution.P1080.computeTargetDimensions(1280, 720));
        assertFalse(VideoResolution.P720.needsDownscale(720));
        assertFalse(VideoResolution.ORIGINAL.needsDownscale(4320));
    }
}
