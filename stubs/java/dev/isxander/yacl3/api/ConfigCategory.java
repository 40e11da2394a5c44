// Stand-in for YACL 3 (YetAnotherConfigLib): a category (tab), only what the mod calls.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.impl.ConfigCategoryImpl;

import java.util.List;

import net.minecraft.network.chat.Component;

/** A tab of the config screen, holding groups of options. */
public interface ConfigCategory {
    Component name();

    /** The groups in the order they were added (the real API returns an ImmutableList). */
    List<OptionGroup> groups();

    static Builder createBuilder() {
        return new ConfigCategoryImpl.BuilderImpl();
    }

    interface Builder {
        Builder name(Component name);

        Builder group(OptionGroup group);

        ConfigCategory build();
    }
}
