// Stand-in for the Minecraft 1.21.1 class net.minecraft.client.OptionInstance (only what the mod uses).
package net.minecraft.client;

/** One option's current value. */
public final class OptionInstance<T> {
    private T value;

    OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
