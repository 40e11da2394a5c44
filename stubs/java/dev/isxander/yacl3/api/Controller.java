// Stand-in for YACL 3 (YetAnotherConfigLib): the widget provider of an option, without widgets.
package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;

/** Edits one option; this stand-in only says which option and how its value reads. */
public interface Controller<T> {
    Option<T> option();

    /** The option's pending value as the controller shows it. */
    Component formatValue();
}
