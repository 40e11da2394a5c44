// Stand-in for the Minecraft 1.21.1 class net.minecraft.network.chat.Style (only what the mod uses).
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the font and bold settings. A null field means "not set here", so it falls through to
 * the parent's style.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final Boolean bold;
    private final ResourceLocation font;

    private Style(Boolean bold, ResourceLocation font) {
        this.bold = bold;
        this.font = font;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public boolean isEmpty() {
        return this == EMPTY || (bold == null && font == null);
    }

    public Style withBold(Boolean bold) {
        return new Style(bold, font);
    }

    public Style withFont(ResourceLocation font) {
        return new Style(bold, font);
    }

    /** This style on top of {@code parent}: fields set here win, unset ones come from the parent. */
    public Style applyTo(Style parent) {
        if (isEmpty()) return parent;
        if (parent.isEmpty()) return this;
        return new Style(bold != null ? bold : parent.bold, font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.bold, bold) && Objects.equals(s.font, font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bold, font);
    }

    @Override
    public String toString() {
        return "Style{bold=" + bold + ", font=" + font + "}";
    }
}
