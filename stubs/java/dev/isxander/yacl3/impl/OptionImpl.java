// Stand-in for YACL 3 (YetAnotherConfigLib): an option and its builder.
package dev.isxander.yacl3.impl;

import dev.isxander.yacl3.api.Binding;
import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * Unlike YACL's option, this stub keeps no change listeners, availability state or flags; it holds
 * only a name, description, binding, controller and pending value.
 */
public final class OptionImpl<T> implements Option<T> {
    private final Component name;
    private final OptionDescription description;
    private final Binding<T> binding;
    private final Controller<T> controller;
    /** Starts as the bound value, as when the screen opens. */
    private T pendingValue;

    public OptionImpl(Component name, OptionDescription description,
                      Function<Option<T>, ControllerBuilder<T>> controller, Binding<T> binding) {
        this.name = name;
        this.description = description;
        this.binding = binding;
        this.pendingValue = binding.getValue();
        this.controller = controller.apply(this).build();
    }

    @Override public Component name() { return name; }

    @Override public OptionDescription description() { return description; }

    @Override public Controller<T> controller() { return controller; }

    @Override public Binding<T> binding() { return binding; }

    @Override public boolean changed() { return !Objects.equals(pendingValue, binding.getValue()); }

    @Override public T pendingValue() { return pendingValue; }

    /**
     * Unlike YACL, which also notifies the option's listeners here, this stub only stores the
     * non-null value.
     */
    @Override public void requestSet(T value) { pendingValue = Objects.requireNonNull(value); }

    @Override public boolean applyValue() {
        if (!changed()) return false;
        binding.setValue(pendingValue);
        return true;
    }

    public static final class BuilderImpl<T> implements Option.Builder<T> {
        private Component name;
        private OptionDescription description = OptionDescription.of();
        private Function<Option<T>, ControllerBuilder<T>> controller;
        private Binding<T> binding;

        @Override public Option.Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        @Override public Option.Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        @Override public Option.Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controllerBuilder) {
            this.controller = controllerBuilder;
            return this;
        }

        @Override public Option.Builder<T> binding(Binding<T> binding) {
            this.binding = binding;
            return this;
        }

        @Override public Option.Builder<T> binding(T def, Supplier<T> getter, Consumer<T> setter) {
            return binding(Binding.generic(def, getter, setter));
        }

        /** Like the real builder, refuses an option without a name, binding or controller. */
        @Override public Option<T> build() {
            if (name == null || binding == null || controller == null)
                throw new IllegalStateException("option needs a name, a binding and a controller");
            return new OptionImpl<>(name, description, controller, binding);
        }
    }
}
