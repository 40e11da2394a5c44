// Stand-in for YACL 3 (YetAnotherConfigLib): an option group and its builder.
package dev.isxander.yacl3.impl;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public record OptionGroupImpl(Component name, List<? extends Option<?>> options) implements OptionGroup {
    public static final class BuilderImpl implements OptionGroup.Builder {
        private Component name = Component.literal("");
        private final List<Option<?>> options = new ArrayList<>();

        @Override public OptionGroup.Builder name(Component name) {
            this.name = name;
            return this;
        }

        @Override public OptionGroup.Builder option(Option<?> option) {
            options.add(option);
            return this;
        }

        /**
         * Builds even with no options, unlike YACL's builder, which refuses an empty group.
         */
        @Override public OptionGroup build() { return new OptionGroupImpl(name, List.copyOf(options)); }
    }
}
