// Stand-in for the Minecraft 1.21.1 enum net.minecraft.client.gui.narration.NarratedElementType (only what the mod uses).
package net.minecraft.client.gui.narration;

/** What part of a widget a narration line describes. */
public enum NarratedElementType {
    TITLE, POSITION, HINT, USAGE
}
