// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.Options (only what the mod uses).
package net.minecraft.client;

/** The game's video and controls options: the F1 flag and the field of view (70 by default). */
public class Options {
    public boolean hideGui;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    Options() {
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }
}
