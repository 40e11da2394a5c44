// Stand-in for the NeoForge 21.1 (FML) event net.neoforged.fml.event.lifecycle.FMLClientSetupEvent.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once the client is up, for client-only setup. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
    public FMLClientSetupEvent() {
    }
}
