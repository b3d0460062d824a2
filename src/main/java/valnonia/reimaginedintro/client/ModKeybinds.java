/*
 * Defines three client key bindings in one shared category, each with a function key as its
 * default. registerAll hands every binding in ALL to the caller's registrar, and
 * getOpenOptionsKeyDisplay returns the current key label of the options binding.
 */
package valnonia.reimaginedintro.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class ModKeybinds {

    public static final String CATEGORY = "key.category.reimagined-intro.general";

    // 295 = F6
    public static final class_304 REPLAY_INTRO = new class_304(
            "key.reimagined-intro.replay_intro",
            class_3675.class_307.field_1668,
            295,
            CATEGORY
    );

    // 296 = F7
    public static final class_304 OPEN_OPTIONS = new class_304(
            "key.reimagined-intro.open_options",
            class_3675.class_307.field_1668,
            296,
            CATEGORY
    );

    // 297 = F8
    public static final class_304 OPEN_PACKS = new class_304(
            "key.reimagined-intro.open_packs",
            class_3675.class_307.field_1668,
            297,
            CATEGORY
    );

    /**
     * Registration order follows this list, and a binding declared above but left out of it would
     * never reach registerAll.
     */
    private static final List<class_304> ALL = List.of(
            REPLAY_INTRO,
            OPEN_OPTIONS,
            OPEN_PACKS
    );

    private ModKeybinds() {
    }

    public static void registerAll(Consumer<class_304> registrar) {
        ALL.forEach(registrar);
    }

    public static class_2561 getOpenOptionsKeyDisplay() {
        return OPEN_OPTIONS.method_16007();
    }

}
