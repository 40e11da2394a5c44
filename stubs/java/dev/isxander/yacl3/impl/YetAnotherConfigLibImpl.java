// Stand-in for YACL 3 (YetAnotherConfigLib): the built config and its builder.
package dev.isxander.yacl3.impl;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.gui.YACLScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public record YetAnotherConfigLibImpl(Component title, List<ConfigCategory> categories, Runnable saveFunction)
        implements YetAnotherConfigLib {
    @Override public Screen generateScreen(Screen parent) {
        return new YACLScreen(this, parent);
    }

    public static final class BuilderImpl implements YetAnotherConfigLib.Builder {
        private Component title;
        private final List<ConfigCategory> categories = new ArrayList<>();
        private Runnable saveFunction = () -> {};

        @Override public YetAnotherConfigLib.Builder title(Component title) {
            this.title = title;
            return this;
        }

        @Override public YetAnotherConfigLib.Builder category(ConfigCategory category) {
            categories.add(category);
            return this;
        }

        @Override public YetAnotherConfigLib.Builder save(Runnable saveFunction) {
            this.saveFunction = saveFunction;
            return this;
        }

        /** Like the real builder, refuses a config without a title or without categories. */
        @Override public YetAnotherConfigLib build() {
            if (title == null || categories.isEmpty())
                throw new IllegalStateException("config needs a title and at least one category");
            return new YetAnotherConfigLibImpl(title, List.copyOf(categories), saveFunction);
        }
    }
}
