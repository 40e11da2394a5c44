// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.sounds.SoundManager (only what the mod uses).
package net.minecraft.client.sounds;

/** The stand-in game plays no sound, so there is nothing in it; widgets still receive it as in the game. */
public class SoundManager {
    public SoundManager() {
    }
}
