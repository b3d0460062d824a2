package valnonia.reimaginedintro.fabric;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.ModKeybinds;

/** Registers the mod's key mappings (shown in Options > Key Binds) on Fabric. */
public final class FabricKeybindsCompat {

    private FabricKeybindsCompat() {
    }

    public static void register() {
        // Only call this when the key-binding API mod is loaded, since this class links directly
        // against its helper.
        ModKeybinds.registerAll(KeyBindingHelper::registerKeyBinding);
        ReimaginedIntro.LOGGER.info("[ReimaginedIntro] Registered key mappings (Fabric).");
    }
}
