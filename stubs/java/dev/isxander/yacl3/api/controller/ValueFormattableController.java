// Stand-in for YACL 3 (YetAnotherConfigLib): a controller builder that takes a value formatter.
package dev.isxander.yacl3.api.controller;

public interface ValueFormattableController<T, B extends ValueFormattableController<T, B>> extends ControllerBuilder<T> {
    B formatValue(ValueFormatter<T> formatter);
}
