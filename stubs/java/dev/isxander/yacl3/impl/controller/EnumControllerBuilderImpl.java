// Stand-in for YACL 3 (YetAnotherConfigLib): the enum controller.
package dev.isxander.yacl3.impl.controller;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.ValueFormatter;

import java.util.List;

public class EnumControllerBuilderImpl<T extends Enum<T>> extends AbstractControllerBuilderImpl<T> implements EnumControllerBuilder<T> {
    private Class<T> enumClass;

    public EnumControllerBuilderImpl(Option<T> option) {
        super(option);
    }

    @Override public EnumControllerBuilder<T> enumClass(Class<T> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    @Override public EnumControllerBuilder<T> formatValue(ValueFormatter<T> formatter) {
        this.formatter = formatter;
        return this;
    }

    /** The constants the button steps through, in declaration order. */
    public List<T> getCycleableValues() { return List.of(enumClass.getEnumConstants()); }
}
