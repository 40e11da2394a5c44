// Stand-in for the NeoForge 21.1 class net.neoforged.neoforge.common.NeoForge (only its event bus).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

/** The game event bus (the real net.neoforged:bus): ticks, rendering, shutdown. */
public class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type + " is a mod bus event and cannot be used on the game bus");
                }
            })
            .build();

    private NeoForge() {
    }
}
