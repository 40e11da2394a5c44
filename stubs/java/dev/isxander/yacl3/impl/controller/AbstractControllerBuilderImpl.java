// Stand-in for YACL 3 (YetAnotherConfigLib): the shared part of the controller builders. Here a
// builder is also the controller it builds, so a test can read its settings back.
package dev.isxander.yacl3.impl.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.controller.ControllerBuilder;
import dev.isxander.yacl3.api.controller.ValueFormatter;

import net.minecraft.network.chat.Component;

public abstract class AbstractControllerBuilderImpl<T> implements ControllerBuilder<T>, Controller<T> {
    protected final Option<T> option;
    /** Shows the value as its plain string until a builder is given a formatter. */
    protected ValueFormatter<T> formatter = v -> Component.literal(String.valueOf(v));

    protected AbstractControllerBuilderImpl(Option<T> option) {
        this.option = option;
    }

    @Override public Option<T> option() { return option; }

    @Override public Component formatValue() { return formatter.format(option.pendingValue()); }

    @Override public Controller<T> build() { return this; }
}
