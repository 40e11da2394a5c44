// Stand-in for YACL 3 (YetAnotherConfigLib): builds an option's controller.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;

public interface ControllerBuilder<T> {
    Controller<T> build();
}
