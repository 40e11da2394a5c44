// Stand-in for YACL 3 (YetAnotherConfigLib): turns a value into the text a controller shows.
package dev.isxander.yacl3.api.controller;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface ValueFormatter<T> {
    Component format(T value);
}
