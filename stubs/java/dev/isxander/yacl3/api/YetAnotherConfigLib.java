// Stand-in for YACL 3 (YetAnotherConfigLib): the config-screen root, only what the mod calls.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.impl.YetAnotherConfigLibImpl;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A built config: title, categories and the save action; turns into a screen. */
public interface YetAnotherConfigLib {
    Component title();

    /** The categories in the order they were added (the real API returns an ImmutableList). */
    List<ConfigCategory> categories();

    /** Run when changes are saved. */
    Runnable saveFunction();

    /** The screen for this config; it returns to parent when closed. */
    Screen generateScreen(Screen parent);

    static Builder createBuilder() {
        return new YetAnotherConfigLibImpl.BuilderImpl();
    }

    interface Builder {
        Builder title(Component title);

        Builder category(ConfigCategory category);

        Builder save(Runnable saveFunction);

        YetAnotherConfigLib build();
    }
}
