// Stand-in for YACL 3 (YetAnotherConfigLib): the description panel text of an option (no images).
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The text shown in the description panel for an option. */
public interface OptionDescription {
    /** All lines merged with "\n". */
    Component text();

    static Builder createBuilder() {
        return new Builder() {
            private final List<Component> lines = new ArrayList<>();

            @Override public Builder text(Component... description) {
                lines.addAll(List.of(description));
                return this;
            }

            @Override public OptionDescription build() {
                var text = Component.literal("");
                for (int i = 0; i < lines.size(); i++) {
                    if (i > 0) text.append("\n");
                    text.append(lines.get(i));
                }
                return () -> text;
            }
        };
    }

    static OptionDescription of(Component... description) {
        return createBuilder().text(description).build();
    }

    interface Builder {
        /** Appends lines; build() merges them with "\n". */
        Builder text(Component... description);

        OptionDescription build();
    }
}
