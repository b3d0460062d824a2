package valnonia.reimaginedintro.client.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback frame rate of intro and loop frames. ORIGINAL plays at the pack's own rate; the others
 * show fewer frames a second and skip source frames so playback keeps its real duration.
 */
public enum VideoFps {
    ORIGINAL("Max", 0),
    FPS_30("30 FPS", 30),
    FPS_24("24 FPS", 24),
    FPS_15("15 FPS", 15);

    private final String label;
    private final int fps;

    VideoFps(String label, int fps) {
        this.label = label;
        this.fps = fps;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The rate frames are shown at: the source rate for ORIGINAL, otherwise the target but never
     * above the source, e.g. FPS_24 at 60 source fps gives 24 and at 20 gives 20.
     */
    public int getEffectiveFps(int sourceFps) {
        return this == ORIGINAL ? sourceFps : Math.min(fps, sourceFps);
    }

    /**
     * A target that is not below the source rate changes nothing, so it becomes ORIGINAL, e.g.
     * FPS_30 at 30 source fps gives ORIGINAL and at 60 stays FPS_30.
     */
    public VideoFps clampToSourceFps(int sourceFps) {
        return this == ORIGINAL || fps >= sourceFps ? ORIGINAL : this;
    }

    /**
     * ORIGINAL first, then every target below the source rate, e.g. 30 source fps gives Max, 24,
     * 15. Without frames only ORIGINAL is offered.
     */
    public static List<VideoFps> getAvailableFps(int sourceFps, boolean hasFrames) {
        List<VideoFps> result = new ArrayList<>();
        result.add(ORIGINAL);
        if (hasFrames) {
            for (VideoFps value : values()) {
                if (value != ORIGINAL && value.fps < sourceFps) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    /**
     * The shown-frame step at elapsedMs, counted at the effective rate, e.g. 1000 ms at 24
     * effective fps is step 24. The loop wraps over the steps of one cycle; the intro stays on
     * its last step.
     */
    public long computeSampleStep(long elapsedMs, int sourceFps, int frameCount, boolean loop) {
        if (frameCount <= 0) {
            return 0;
        }
        int src = Math.max(1, sourceFps);
        int effective = Math.max(1, getEffectiveFps(src));
        long step = Math.max(0L, elapsedMs) * effective / 1000L;
        long stepsPerCycle = stepsPerCycle(frameCount, src, effective);
        return loop ? step % stepsPerCycle : Math.min(step, stepsPerCycle - 1);
    }

    /**
     * The 1-based source frame shown at a step: the frame playing at the step's time, e.g. 60
     * source fps at 24 effective maps steps 0, 1, 2 to frames 1, 3, 6. Steps past the intro's end
     * give its last frame; in the loop steps wrap over one cycle. 0 when there are no frames.
     */
    public int mapStepToSourceFrame(long step, int sourceFps, int frameCount, boolean loop) {
        if (frameCount <= 0) {
            return 0;
        }
        int src = Math.max(1, sourceFps);
        int effective = Math.max(1, getEffectiveFps(src));
        long cycleStep = loop
                ? Math.floorMod(step, stepsPerCycle(frameCount, src, effective))
                : Math.max(0L, step);
        return (int) Math.min(frameCount, cycleStep * src / effective + 1);
    }

    /**
     * Shown frames in one pass over frameCount source frames, rounded up, e.g. 10 frames at 60
     * source fps and 24 effective give 4 steps; never fewer than 1.
     */
    private static long stepsPerCycle(int frameCount, int sourceFps, int effectiveFps) {
        return Math.max(1L, ((long) frameCount * effectiveFps + sourceFps - 1) / sourceFps);
    }
}
