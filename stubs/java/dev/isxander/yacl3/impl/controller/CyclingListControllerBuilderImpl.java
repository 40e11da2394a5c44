// Stand-in for YACL 3 (YetAnotherConfigLib): the cycling list controller.
package dev.isxander.yacl3.impl.controller;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.controller.CyclingListControllerBuilder;
import dev.isxander.yacl3.api.controller.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class CyclingListControllerBuilderImpl<T> extends AbstractControllerBuilderImpl<T> implements CyclingListControllerBuilder<T> {
    private final List<T> values = new ArrayList<>();

    public CyclingListControllerBuilderImpl(Option<T> option) {
        super(option);
    }

    @SafeVarargs
    @SuppressWarnings("varargs")
    @Override public final CyclingListControllerBuilder<T> values(T... values) {
        return values(List.of(values));
    }

    @Override public CyclingListControllerBuilder<T> values(Iterable<? extends T> values) {
        this.values.clear();
        values.forEach(this.values::add);
        return this;
    }

    @Override public CyclingListControllerBuilder<T> formatValue(ValueFormatter<T> formatter) {
        this.formatter = formatter;
        return this;
    }

    /** The values the button steps through, in order. */
    public List<T> getCycleableValues() { return values; }
}
