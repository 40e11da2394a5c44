// Stand-in launcher (loader + game) for trying the mod outside Minecraft: not part of the mod.
package stubs;

import com.calnevo.singthelyrics.lyrics.LyricsService;
import com.calnevo.singthelyrics.media.NowPlaying;
import com.calnevo.singthelyrics.media.TrackInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays the host for a number of seconds (args[0], default 20): starts the loopback lookup
 * services on stubs/catalog, loads the mod as the loader does, puts a player in a world and runs
 * 20 ticks a second with a frame after each. At 2.5 s it presses the settings key, lets the
 * screen draw one frame and presses the key again to close it. Once a second it prints what the
 * last frame drew. Run with {@code -Dsingthelyrics.demo=true} and the demo.* properties.
 */
public final class Example {
    /** Half past second 2, so the screen's one frame is not the frame a report reads. */
    private static final int SETTINGS_TICK = 50;

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 20;
        if (System.getProperty("stubs.gamedir") == null) System.setProperty("stubs.gamedir", "run/example");
        LookupServer server = LookupServer.start(Path.of("stubs/catalog"));
        server.pointSettings();

        Game game = Game.get();
        game.enterWorld();
        Minecraft mc = Minecraft.getInstance();
        long start = System.nanoTime();
        for (int tick = 1; tick <= seconds * 20; tick++) {
            long wait = start + tick * 50_000_000L - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            if (tick == SETTINGS_TICK) game.press(GLFW.GLFW_KEY_O);
            game.tick();
            Drawn.clear();
            game.frame();
            if (tick == SETTINGS_TICK && mc.screen != null) {
                System.out.printf("[%5.2fs] settings key: '%s' open, %d texts drawn; key again closes it%n",
                        tick / 20.0, mc.screen.getTitle().getString(), texts("gui").size());
                game.press(GLFW.GLFW_KEY_O);
                System.out.println("         second press: " + (mc.screen == null ? "closed" : "still open: " + mc.screen));
            }
            if (tick % 20 == 0) report(tick / 20, game);
        }
        game.shutdown();
        server.stop();
        System.out.println("config file: " + FMLPaths.CONFIGDIR.get().resolve("singthelyrics.json"));
    }

    /** What the last frame drew, one line each. */
    private static void report(int second, Game game) {
        TrackInfo t = NowPlaying.current();
        System.out.printf("[%3ds] %s at %s, lyrics %s%n", second,
                t == null ? "nothing playing" : t.title() + " / " + t.artist(),
                t == null ? "-" : String.format("%d:%05.2f", t.positionNow() / 60000, t.positionNow() % 60000 / 1000.0),
                LyricsService.state());
        System.out.println("       card:   " + texts("gui"));
        System.out.println("       world:  " + texts("SEE_THROUGH", "POLYGON_OFFSET"));
        System.out.println("       screen: " + texts("NORMAL"));
        List<String> cancelled = game.cancelledLayers().stream().map(ResourceLocation::toString).toList();
        System.out.println("       cancelled: " + (game.handCancelled() ? "hand; " : "")
                + (cancelled.isEmpty() ? "none" : cancelled.size() + " layers: " + String.join(" ", cancelled)));
    }

    /** The distinct texts drawn through the given routes, in drawing order. */
    private static Set<String> texts(String... via) {
        Set<String> out = new LinkedHashSet<>();
        List<String> routes = List.of(via);
        synchronized (Drawn.TEXTS) {
            for (Drawn.Text d : Drawn.TEXTS) {
                if (routes.contains(d.via()) && !d.text().isBlank()) out.add(d.text());
            }
        }
        return out;
    }
}
