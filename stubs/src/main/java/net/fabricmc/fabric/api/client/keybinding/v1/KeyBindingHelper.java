package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Arrays;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

/** Stand-in for the Fabric key-binding API: adds a mapping to the options' key list. */
public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /**
     * Unlike Fabric, this stub appends straight to the live options' key list and does not reject
     * a binding registered twice.
     */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        class_315 options = class_310.method_1551().field_1690;
        options.field_1839 = Arrays.copyOf(options.field_1839, options.field_1839.length + 1);
        options.field_1839[options.field_1839.length - 1] = keyBinding;
        System.out.println("key-mapping \"" + FabricLoaderImpl.INSTANCE.translate(keyBinding.method_1431()) + "\" "
                + keyBinding.method_16007().getString() + " in \"" + FabricLoaderImpl.INSTANCE.translate(keyBinding.method_1423()) + "\"");
        return keyBinding;
    }
}
