// Stand-in for YACL 3 (YetAnotherConfigLib): a read-only text row.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.impl.LabelOptionImpl;

import net.minecraft.network.chat.Component;

/** A label row: an option whose value is its fixed text. */
public interface LabelOption extends Option<Component> {
    Component label();

    static LabelOption create(Component label) {
        return new LabelOptionImpl(label);
    }
}
