package net.minecraft;

/** Stand-in for Minecraft's PositionedSoundInstance: a sound id and its volume. */
public class class_1109 implements class_1113 {
    private final class_2960 id;
    private final float volume;

    /**
     * This stub keeps only the id and the volume; the game keeps the other arguments too.
     */
    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
                      int repeatDelay, class_1113.class_1114 attenuationType, double x, double y, double z, boolean relative) {
        this.id = id;
        this.volume = volume;
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }

    @Override
    public float method_4781() {
        return volume;
    }
}
