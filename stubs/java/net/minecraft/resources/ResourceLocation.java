// Stand-in for the Minecraft 1.21.1 class net.minecraft.resources.ResourceLocation (only what the mod uses).
package net.minecraft.resources;

/**
 * A namespace and a path, written "namespace:path".
 */
public final class ResourceLocation {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(DEFAULT_NAMESPACE, path);
    }

    /** "ns:path", or just "path" for the minecraft namespace. */
    public static ResourceLocation parse(String location) {
        // Nothing is validated in this stub, unlike the game, which throws
        // ResourceLocationException when the namespace or path holds characters it does not allow.
        int i = location.indexOf(':');
        return i < 0 ? withDefaultNamespace(location)
                : new ResourceLocation(i == 0 ? DEFAULT_NAMESPACE : location.substring(0, i), location.substring(i + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
