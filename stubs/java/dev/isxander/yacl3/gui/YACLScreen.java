// Stand-in for YACL 3 (YetAnotherConfigLib): the config screen, without its widgets.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import net.minecraft.client.gui.screens.Screen;

/**
 * Holds the config (categories, groups, options). Closing it saves: every option's pending value
 * is applied, the save action runs, and the parent screen comes back.
 */
public class YACLScreen extends Screen {
    public final YetAnotherConfigLib config;
    private final Screen parent;

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    /** Applies every pending value and runs the save action, as the Save Changes button does. */
    public void finishOrSave() {
        for (ConfigCategory category : config.categories())
            for (OptionGroup group : category.groups())
                for (Option<?> option : group.options())
                    option.applyValue();
        config.saveFunction().run();
    }

    /** The real screen asks before dropping unsaved changes; this one saves them. */
    @Override
    public void onClose() {
        finishOrSave();
        minecraft.setScreen(parent);
    }
}
