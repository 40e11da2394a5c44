// Stand-in for YACL 3 (YetAnotherConfigLib): the default/getter/setter of an option.
package dev.isxander.yacl3.api;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Where an option reads and writes its value, and its default. */
public interface Binding<T> {
    void setValue(T value);

    T getValue();

    T defaultValue();

    static <T> Binding<T> generic(T def, Supplier<T> getter, Consumer<T> setter) {
        return new Binding<>() {
            @Override public void setValue(T value) { setter.accept(value); }
            @Override public T getValue() { return getter.get(); }
            @Override public T defaultValue() { return def; }
        };
    }
}
