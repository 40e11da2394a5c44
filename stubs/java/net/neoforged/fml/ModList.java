// Stand-in for the NeoForge 21.1 (FML) class net.neoforged.fml.ModList (only what the mod uses).
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The loaded mods: those the stand-in loader constructed, plus YACL
 * ({@code yet_another_config_lib_v3}) when the run sets {@code -Dstubs.yacl=true}.
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final String YACL = "yet_another_config_lib_v3";

    private final List<ModContainer> mods = new CopyOnWriteArrayList<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        if (YACL.equals(modId)) return Boolean.getBoolean("stubs.yacl");
        return getModContainerById(modId).isPresent();
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }

    void add(ModContainer container) {
        mods.add(container);
    }
}
