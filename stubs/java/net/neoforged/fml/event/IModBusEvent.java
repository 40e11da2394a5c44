// Stand-in for the NeoForge 21.1 (FML) marker interface net.neoforged.fml.event.IModBusEvent.
package net.neoforged.fml.event;

/** Marks the events that are posted on a mod's own event bus. */
public interface IModBusEvent {
}
