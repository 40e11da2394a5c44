// Stand-in for YACL 3 (YetAnotherConfigLib): a category and its builder.
package dev.isxander.yacl3.impl;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.OptionGroup;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Unlike YACL's category record, which also carries a tooltip, this record holds only a name and
 * groups.
 */
public record ConfigCategoryImpl(Component name, List<OptionGroup> groups) implements ConfigCategory {
    public static final class BuilderImpl implements ConfigCategory.Builder {
        private Component name;
        private final List<OptionGroup> groups = new ArrayList<>();

        @Override public ConfigCategory.Builder name(Component name) {
            this.name = name;
            return this;
        }

        @Override public ConfigCategory.Builder group(OptionGroup group) {
            groups.add(group);
            return this;
        }

        /** Like the real builder, refuses a category without a name. */
        @Override public ConfigCategory build() {
            if (name == null) throw new IllegalStateException("category needs a name");
            return new ConfigCategoryImpl(name, List.copyOf(groups));
        }
    }
}
