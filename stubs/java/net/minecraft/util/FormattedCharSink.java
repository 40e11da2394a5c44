// Stand-in for the Minecraft 1.21.1 interface net.minecraft.util.FormattedCharSink (only what the mod uses).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/**
 * Receives one styled code point at a time and returns false to stop.
 */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int positionInCurrentSequence, Style style, int codePoint);
}
