package com.calnevo.singthelyrics.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;

/**
 * Factory for the options screen. Prefers the YACL config screen when that
 * optional library is loaded, otherwise (or if building it fails) the built-in
 * categorized screen.
 */
public final class ConfigScreens {
    private ConfigScreens() {
    }

    public static Screen create(Screen parent) {
        if (ModList.get().isLoaded("yet_another_config_lib_v3")) {
            try {
                // Any Throwable while building the YACL screen, linkage errors included, falls
                // back to the built-in screen.
                return YaclScreen.create(parent);
            } catch (Throwable ignored) {
            }
        }
        return new QuickSettingsScreen(parent);
    }
}
