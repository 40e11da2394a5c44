/*
 * Builds a YACL config screen by walking the Settings tree of categories, groups and options,
 * turning each option into a YACL Option bound to its default, getter and setter. create nests the
 * category, group and option builders in the order Settings returns them, and option picks a
 * widget from the option's runtime type. Saving from the screen calls StlConfig.save.
 */
package com.calnevo.singthelyrics.gui;

import com.calnevo.singthelyrics.config.Settings;
import com.calnevo.singthelyrics.config.StlConfig;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.ColorControllerBuilder;
import dev.isxander.yacl3.api.controller.CyclingListControllerBuilder;
import dev.isxander.yacl3.api.controller.DoubleSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.awt.Color;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * YACL renderer over {@link Settings}: maps the {@link Settings.Opt} types to YACL
 * {@link Option}s, persists via {@link StlConfig#save()}.
 */
final class YaclScreen {
    private YaclScreen() {}

    static Screen create(Screen parent) {
        YetAnotherConfigLib.Builder b = YetAnotherConfigLib.createBuilder()
                .title(Component.translatable("singthelyrics.title"))
                .save(StlConfig::save);

        for (Settings.Category cat : Settings.categories()) {
            ConfigCategory.Builder cb = ConfigCategory.createBuilder().name(cat.name());
            for (Settings.Group grp : cat.groups()) {
                OptionGroup.Builder gb = OptionGroup.createBuilder().name(grp.name());
                for (Settings.Opt o : grp.options()) {
                    gb.option(option(o));
                }
                cb.group(gb.build());
            }
            b.category(cb.build());
        }
        return b.build().generateScreen(parent);
    }

    /**
     * Each branch returns as soon as its type matches, and the final cast treats every remaining
     * Opt as a Choice, so an Opt type with no branch here fails with a ClassCastException at that
     * cast.
     */
    private static Option<?> option(Settings.Opt o) {
        OptionDescription desc = OptionDescription.of(o.description());
        if (o instanceof Settings.Bool bo) {
            return Option.<Boolean>createBuilder()
                    .name(o.name()).description(desc)
                    .binding(bo.def(), bo.get(), bo.set())
                    .controller(TickBoxControllerBuilder::create)
                    .build();
        }
        // Every value the slider produces passes through n.snap before it reaches the setter,
        // while the slider's own range and step come from the option's min, max and step.
        if (o instanceof Settings.Num n) {
            return Option.<Double>createBuilder()
                    .name(o.name()).description(desc)
                    .binding(n.def(), n.get(), v -> n.set().accept(n.snap(v)))
                    .controller(opt -> DoubleSliderControllerBuilder.create(opt)
                            .range(n.min(), n.max()).step(n.step()).formatValue(n::format))
                    .build();
        }
        // Colors are held as ints, and the setter masks getRGB with 0xFFFFFF to drop the alpha
        // byte, so opaque red 0xFFFF0000 is stored as 0xFF0000; new Color(int) ignores alpha, so
        // it reads back as opaque.
        if (o instanceof Settings.Color col) {
            return Option.<Color>createBuilder()
                    .name(o.name()).description(desc)
                    .binding(new Color(col.def()),
                            () -> new Color(col.get().get()),
                            c -> col.set().accept(c.getRGB() & 0xFFFFFF))
                    .controller(ColorControllerBuilder::create)
                    .build();
        }
        // The value list is read once, when the screen is built, so values added later only appear
        // after the screen is rebuilt.
        if (o instanceof Settings.Pick p) {
            return Option.<String>createBuilder()
                    .name(o.name()).description(desc)
                    .binding(p.def(), p.get(), p.set())
                    .controller(opt -> CyclingListControllerBuilder.create(opt)
                            .values(p.values().get())
                            .formatValue(p.label()::apply))
                    .build();
        }
        // The label shows "name: value" with the value read at build time; copy() keeps append
        // from changing the option's own name component.
        if (o instanceof Settings.Info info) {
            return LabelOption.create(o.name().copy().append(": ").append(info.value().get()));
        }
        // Passing the wildcard Choice to the generic choice method captures its type as E, so the
        // builder and the enum controller get a concrete enum type.
        Settings.Choice<?> ch = (Settings.Choice<?>) o;
        return choice(ch, o.name(), desc);
    }

    /**
     * The option is already typed for the generic E, so EnumControllerBuilder takes it as is and
     * formatValue receives E values.
     */
    private static <E extends Enum<E>> Option<E> choice(Settings.Choice<E> ch, Component name,
                                                        OptionDescription desc) {
        return Option.<E>createBuilder()
                .name(name).description(desc)
                .binding(ch.def(), ch.get(), ch.set())
                .controller(opt -> EnumControllerBuilder.create(opt)
                        .enumClass(ch.type())
                        .formatValue(v -> Settings.Choice.label(v)))
                .build();
    }
}
