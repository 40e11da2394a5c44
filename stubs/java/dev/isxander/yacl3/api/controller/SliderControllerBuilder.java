// Stand-in for YACL 3 (YetAnotherConfigLib): a numeric slider's range and step.
package dev.isxander.yacl3.api.controller;

public interface SliderControllerBuilder<T extends Number, B extends SliderControllerBuilder<T, B>> extends ValueFormattableController<T, B> {
    B range(T min, T max);

    B step(T step);
}
