// Stand-in for the NeoForge 21.1 enum net.neoforged.api.distmarker.Dist.
package net.neoforged.api.distmarker;

/** The physical side: the game client or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
