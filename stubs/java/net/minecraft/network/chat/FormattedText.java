// Stand-in for the Minecraft 1.21.1 interface net.minecraft.network.chat.FormattedText (only what the mod uses).
package net.minecraft.network.chat;

import java.util.Optional;

/**
 * Text that can be walked piece by piece, with the style of each piece. A visitor stops the
 * walk by returning a non-empty result.
 */
public interface FormattedText {
    <T> Optional<T> visit(ContentConsumer<T> consumer);

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** The plain text of every piece, in order. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(s -> {
            sb.append(s);
            return Optional.empty();
        });
        return sb.toString();
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String content);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String content);
    }
}
