// Stand-in for the NeoForge 21.1 (FML) class net.neoforged.fml.ModContainer (only what the mod and the stand-in loader use).
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/** What the loader knows about one loaded mod: its id, its event bus and its extension points. */
public abstract class ModContainer {
    protected final String modId;
    private final Map<Class<? extends IExtensionPoint>, Supplier<?>> extensionPoints = new IdentityHashMap<>();

    /** Stand-in constructor: the real one takes the mod's IModInfo. The mod shows in {@link ModList}. */
    protected ModContainer(String modId) {
        this.modId = modId;
        ModList.get().add(this);
    }

    public final String getModId() {
        return modId;
    }

    public final String getNamespace() {
        return modId;
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> s = extensionPoints.get(point);
        return s == null ? Optional.empty() : Optional.ofNullable(point.cast(s.get()));
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, () -> extension);
    }

    /** The mod's own event bus, or null. */
    public abstract IEventBus getEventBus();
}
