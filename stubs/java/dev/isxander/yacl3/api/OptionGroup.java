// Stand-in for YACL 3 (YetAnotherConfigLib): a titled group of options, only what the mod calls.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.impl.OptionGroupImpl;

import java.util.List;

import net.minecraft.network.chat.Component;

/** A titled group of options inside a category. */
public interface OptionGroup {
    Component name();

    /** The options in the order they were added (the real API returns an ImmutableList). */
    List<? extends Option<?>> options();

    static Builder createBuilder() {
        return new OptionGroupImpl.BuilderImpl();
    }

    interface Builder {
        Builder name(Component name);

        Builder option(Option<?> option);

        OptionGroup build();
    }
}
