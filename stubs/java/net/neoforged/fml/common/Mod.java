// Stand-in for the NeoForge 21.1 (FML) annotation net.neoforged.fml.common.Mod.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the class the loader constructs for the mod whose id is {@link #value()}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id, as in META-INF/neoforge.mods.toml. */
    String value();

    /** The sides on which the loader constructs the class. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
