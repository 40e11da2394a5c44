// Stand-in for the Minecraft 1.21.1 interface net.minecraft.util.FormattedCharSequence (only what the mod uses).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/**
 * Text already in display order, handed out one styled code point at a time. accept returns
 * false when the sink stopped early.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
