// Stand-in for YACL 3 (YetAnotherConfigLib): the colour controller; shows the colour as #RRGGBB.
package dev.isxander.yacl3.impl.controller;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.controller.ColorControllerBuilder;

import java.awt.Color;

import net.minecraft.network.chat.Component;

public class ColorControllerBuilderImpl extends AbstractControllerBuilderImpl<Color> implements ColorControllerBuilder {
    private boolean allowAlpha;

    public ColorControllerBuilderImpl(Option<Color> option) {
        super(option);
        // Ignores allowAlpha, unlike YACL, which then also shows the alpha digits.
        formatter = c -> Component.literal(String.format("#%06X", c.getRGB() & 0xFFFFFF));
    }

    @Override public ColorControllerBuilder allowAlpha(boolean allowAlpha) {
        this.allowAlpha = allowAlpha;
        return this;
    }

    public boolean allowAlpha() { return allowAlpha; }
}
