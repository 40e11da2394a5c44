// Stand-in for YACL 3 (YetAnotherConfigLib): a read-only label row.
package dev.isxander.yacl3.impl;

import dev.isxander.yacl3.api.Binding;
import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;

import net.minecraft.network.chat.Component;

/** Its value is its text; setting it does nothing. */
public final class LabelOptionImpl implements LabelOption {
    private final Component label;

    public LabelOptionImpl(Component label) {
        this.label = label;
    }

    @Override public Component label() { return label; }

    @Override public Component name() { return label; }

    @Override public OptionDescription description() { return OptionDescription.of(label); }

    /**
     * This controller provides no widget, unlike YACL's label option, whose label controller
     * supplies one for the screen to draw.
     */
    @Override public Controller<Component> controller() {
        return new Controller<>() {
            @Override public Option<Component> option() { return LabelOptionImpl.this; }
            @Override public Component formatValue() { return label; }
        };
    }

    @Override public Binding<Component> binding() { return Binding.generic(label, () -> label, v -> {}); }

    @Override public boolean changed() { return false; }

    @Override public Component pendingValue() { return label; }

    @Override public void requestSet(Component value) {}

    @Override public boolean applyValue() { return false; }
}
