// Stand-in for YACL 3 (YetAnotherConfigLib): one option with a pending value, only what the mod
// and the tests use.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;
import dev.isxander.yacl3.impl.OptionImpl;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * One option. The screen edits its pending value; applyValue writes it through the binding.
 */
public interface Option<T> {
    Component name();

    OptionDescription description();

    Controller<T> controller();

    Binding<T> binding();

    /** True when the pending value differs from the bound value. */
    boolean changed();

    /** The value in the GUI, not yet written to the binding. */
    T pendingValue();

    void requestSet(T value);

    /** Writes the pending value through the binding; returns whether it changed anything. */
    boolean applyValue();

    static <T> Builder<T> createBuilder() {
        return new OptionImpl.BuilderImpl<>();
    }

    interface Builder<T> {
        Builder<T> name(Component name);

        Builder<T> description(OptionDescription description);

        Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controllerBuilder);

        Builder<T> binding(Binding<T> binding);

        Builder<T> binding(T def, Supplier<T> getter, Consumer<T> setter);

        Option<T> build();
    }
}
