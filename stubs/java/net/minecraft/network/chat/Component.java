// Stand-in for the Minecraft 1.21.1 interface net.minecraft.network.chat.Component (only what the mod uses).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.FormattedCharSequence;

/**
 * A piece of text (literal or translatable) with a style and a list of appended siblings.
 */
public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** A mutable copy: same contents, style and siblings. */
    MutableComponent copy();

    /** The styled code points of this component and its siblings, in order. */
    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((style, text) -> {
            parts.add(FormattedCharSequence.forward(text, style));
            return Optional.empty();
        }, Style.EMPTY);
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Text looked up by key in the en_us language files; an unknown key shows as itself. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** As {@link #translatable(String)}, with the arguments filled into its %s slots. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
