// Stand-in for the NeoForge 21.1 event net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (only what the mod uses).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import java.util.Map;

/** Posted on the mod bus for the mod to add its HUD layers. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, LayeredDraw.Layer> layers;

    /** Stand-in constructor: the game's layers in drawing order, bottom first; new ones are added in place. */
    public RegisterGuiLayersEvent(Map<ResourceLocation, LayeredDraw.Layer> layers) {
        this.layers = layers;
    }

    /** Adds a layer drawn above all others. */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.containsKey(id)) throw new IllegalStateException("Layer already registered: " + id);
        layers.put(id, layer);
    }
}
