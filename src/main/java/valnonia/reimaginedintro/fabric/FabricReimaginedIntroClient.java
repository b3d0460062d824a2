/*
 * Runs once at Fabric client startup: registers key mappings only if the Fabric key-binding API
 * mod is loaded, otherwise logs a warning, then runs the shared mod initialization either way.
 */
package valnonia.reimaginedintro.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import valnonia.reimaginedintro.ReimaginedIntro;

/**
 * Fabric client entrypoint.
 */
public class FabricReimaginedIntroClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Keybinds (shown in Options > Key Binds)
        if (FabricLoader.getInstance().isModLoaded("fabric-key-binding-api-v1")) {
            // Reached only with that API loaded, so the compat class using its helper is not
            // touched otherwise.
            FabricKeybindsCompat.register();
        } else {
            ReimaginedIntro.LOGGER.warn("[ReimaginedIntro] fabric-key-binding-api-v1 is not installed; Options > Key Binds entries are disabled, defaults (F6/F7/F8) remain active.");
        }

        ReimaginedIntro.init();
    }
}
