// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.multiplayer.ClientLevel (present or not, nothing more).
package net.minecraft.client.multiplayer;

/** The world the client shows. */
public class ClientLevel {
    public ClientLevel() {
    }
}
