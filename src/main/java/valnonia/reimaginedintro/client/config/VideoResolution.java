package valnonia.reimaginedintro.client.config;

/**
 * Playback resolution of intro and loop frames. ORIGINAL plays the pack's frames as they are;
 * the others cap the frame height and keep the aspect.
 */
public enum VideoResolution {
    ORIGINAL("Max", 0),
    P1080("1080p", 1080),
    P720("720p", 720),
    P480("480p", 480);

    private final String label;
    private final int height;

    VideoResolution(String label, int height) {
        this.label = label;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    /**
     * True when a frame of this height is taller than the target, e.g. P720 with 1080 gives true
     * and with 720 gives false. ORIGINAL never downscales.
     */
    public boolean needsDownscale(int sourceHeight) {
        return this != ORIGINAL && sourceHeight > height;
    }

    /**
     * Returns {@code {width, height}} after downscaling, e.g. P720 turns 1920x1080 into 1280x720.
     * A frame that needs no downscale keeps its size.
     */
    public int[] computeTargetDimensions(int width, int height) {
        if (!needsDownscale(height)) {
            return new int[]{width, height};
        }
        int targetWidth = Math.max(1, (int) Math.round((double) width * this.height / height));
        return new int[]{targetWidth, this.height};
    }
}
