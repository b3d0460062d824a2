package valnonia.reimaginedintro.fabric.compat;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import valnonia.reimaginedintro.client.pack.gui.IntroPackSelectionScreen;

/**
 * ModMenu entrypoint: opens the intro pack marketplace screen from the
 * Mods list.
 */
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu's config button opens the pack marketplace; marketplace must accept the parent
        // screen.
        return IntroPackSelectionScreen::marketplace;
    }
}
