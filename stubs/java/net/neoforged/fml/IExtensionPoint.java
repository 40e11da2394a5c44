// Stand-in for the NeoForge 21.1 (FML) marker interface net.neoforged.fml.IExtensionPoint.
package net.neoforged.fml;

/** Something a mod hands to the loader or the game through its {@link ModContainer}. */
public interface IExtensionPoint {
}
