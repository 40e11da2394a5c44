// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.multiplayer.MultiPlayerGameMode (only what the mod uses).
package net.minecraft.client.multiplayer;

/** The local player's game mode; the stand-in plays survival. */
public class MultiPlayerGameMode {
    public MultiPlayerGameMode() {
    }

    /** True in survival and adventure, where the health and food rows show. */
    public boolean canHurtPlayer() {
        return true;
    }
}
