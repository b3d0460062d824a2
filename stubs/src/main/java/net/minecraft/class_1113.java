package net.minecraft;

/** Stand-in for Minecraft's SoundInstance. */
public interface class_1113 {
    class_2960 method_4775();

    float method_4781();

    /** Stand-in for SoundInstance.AttenuationType. */
    enum class_1114 {
        field_5478 // NONE
    }
}
