// Stand-in for the NeoForge 21.1 interface net.neoforged.neoforge.client.gui.IConfigScreenFactory.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.IExtensionPoint;
import net.neoforged.fml.ModContainer;

/** Registered on a mod's container; the mods list's Config button opens the screen it makes. */
public interface IConfigScreenFactory extends IExtensionPoint {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
