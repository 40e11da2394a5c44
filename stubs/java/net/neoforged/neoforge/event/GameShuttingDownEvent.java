// Stand-in for the NeoForge 21.1 event net.neoforged.neoforge.event.GameShuttingDownEvent.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus when the game is about to exit. */
public class GameShuttingDownEvent extends Event {
    public GameShuttingDownEvent() {
    }
}
