// Stand-in for the NeoForge 21.1 (FML) enum net.neoforged.fml.loading.FMLPaths (only what the mod uses).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The game's folders. The game directory is the system property {@code stubs.gamedir}
 * (default {@code run} under the working directory); the config folder is {@code config} in it.
 * Each call reads the property again, and the folder is created when missing.
 */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path dir = Path.of(System.getProperty("stubs.gamedir", "run")).toAbsolutePath().normalize().resolve(relative);
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
