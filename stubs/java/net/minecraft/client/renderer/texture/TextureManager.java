// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.renderer.texture.TextureManager (only what the mod uses).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registered textures by id. Registering over an id closes the texture it replaces. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new ConcurrentHashMap<>();

    public TextureManager() {
    }

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    /** The registered texture, or null (the game would load one from the resources). */
    public AbstractTexture getTexture(ResourceLocation path) {
        return byPath.get(path);
    }

    public void release(ResourceLocation path) {
        AbstractTexture old = byPath.remove(path);
        if (old != null) old.close();
    }
}
