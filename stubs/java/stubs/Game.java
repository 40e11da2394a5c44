// Stand-in for the NeoForge loader and the Minecraft client's game loop: not part of the mod.
package stubs;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static net.neoforged.neoforge.client.gui.VanillaGuiLayers.*;

/**
 * The loader and the game, one per JVM (the game bus is static). The first {@link #get()} does
 * the loader's part: reads the mod id from META-INF/neoforge.mods.toml, finds the class annotated
 * {@code @Mod} with that id next to it on the class path, builds the mod's event bus, constructs
 * the class with (bus, container), then posts the key, GUI-layer and client-setup events. The
 * rest does the game's part: ticks, frames and key presses.
 */
public final class Game {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    /** The game's HUD layers in drawing order, bottom first. */
    private static final List<ResourceLocation> VANILLA_LAYERS = List.of(CAMERA_OVERLAYS, CROSSHAIR, HOTBAR,
            JUMP_METER, EXPERIENCE_BAR, PLAYER_HEALTH, ARMOR_LEVEL, FOOD_LEVEL, VEHICLE_HEALTH, AIR_LEVEL,
            SELECTED_ITEM_NAME, SPECTATOR_TOOLTIP, EXPERIENCE_LEVEL, EFFECTS, BOSS_OVERLAY, SLEEP_OVERLAY,
            DEMO_OVERLAY, DEBUG_OVERLAY, SCOREBOARD_SIDEBAR, OVERLAY_MESSAGE, TITLE, CHAT, TAB_LIST,
            SUBTITLE_OVERLAY, SAVING_INDICATOR);
    private static Game instance;

    private final Minecraft mc = Minecraft.getInstance();
    private final ModContainer container;
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    /** The HUD layers, bottom first: the game's own, then those the mod added. */
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();
    private final PlayerCamera camera = new PlayerCamera();
    private final Set<ResourceLocation> cancelledLayers = new LinkedHashSet<>();
    private boolean handCancelled;

    private Game() throws ReflectiveOperationException, IOException {
        URL toml = Game.class.getClassLoader().getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException(MODS_TOML + " is not on the class path");
        String modId = modId(toml);
        Class<?> modClass = findModClass(toml, modId);

        IEventBus modBus = BusBuilder.builder().startShutdown().markerType(IModBusEvent.class).build();
        container = new ModContainer(modId) {
            @Override
            public IEventBus getEventBus() {
                return modBus;
            }
        };
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        modBus.start();

        // The game's own layers draw nothing here; their pre-layer events are what matter.
        for (ResourceLocation id : VANILLA_LAYERS) layers.put(id, (g, delta) -> { });
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new RegisterGuiLayersEvent(layers));
        modBus.post(new FMLClientSetupEvent());
    }

    public static synchronized Game get() {
        if (instance == null) {
            try {
                instance = new Game();
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException("could not load the mod", e);
            }
        }
        return instance;
    }

    /** Puts the player in a world: the level, the player and a survival game mode. */
    public void enterWorld() {
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer();
        mc.gameMode = new MultiPlayerGameMode();
    }

    /** One client tick. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * One frame. With a world: the world stage after translucent blocks, the hand, then each HUD
     * layer with its pre-layer event (a cancelled layer is skipped). Then the open screen.
     */
    public void frame() {
        cancelledLayers.clear();
        handCancelled = false;
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        if (mc.level != null && mc.player != null) {
            LocalPlayer p = mc.player;
            camera.place(p.position().add(0, p.getEyeHeight(), 0), p.getYRot(), p.getXRot());
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(
                    RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), DeltaTracker.ONE, camera));
            handCancelled = NeoForge.EVENT_BUS.post(new RenderHandEvent(new PoseStack(), buffers, 1f)).isCanceled();

            GuiGraphics g = new GuiGraphics(mc, buffers);
            for (Map.Entry<ResourceLocation, LayeredDraw.Layer> layer : layers.entrySet()) {
                RenderGuiLayerEvent.Pre pre = new RenderGuiLayerEvent.Pre(g, DeltaTracker.ONE, layer.getKey(), layer.getValue());
                if (NeoForge.EVENT_BUS.post(pre).isCanceled()) {
                    cancelledLayers.add(layer.getKey());
                    continue;
                }
                layer.getValue().render(g, DeltaTracker.ONE);
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, DeltaTracker.ONE, layer.getKey(), layer.getValue()));
            }
            g.flush();
        }
        if (mc.screen != null) {
            GuiGraphics g = new GuiGraphics(mc, buffers);
            // The mouse rests outside the window, so nothing is hovered.
            mc.screen.render(g, -1, -1, 1f);
            g.flush();
        }
    }

    /** A key press as the keyboard handler routes it: to the open screen, else to the key mappings. */
    public void press(int glfwKey) {
        if (mc.screen != null) mc.screen.keyPressed(glfwKey, 0, 0);
        else KeyMapping.click(InputConstants.getKey(glfwKey, 0));
    }

    /** What the mods list's Config button opens: the screen from the mod's registered factory. */
    public Screen configScreen(Screen parent) {
        return container.getCustomExtension(IConfigScreenFactory.class)
                .map(f -> f.createScreen(container, parent))
                .orElse(null);
    }

    public void shutdown() {
        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
    }

    /** The HUD layers cancelled in the last frame, in drawing order. */
    public Set<ResourceLocation> cancelledLayers() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(cancelledLayers));
    }

    /** Whether the hand was cancelled in the last frame. */
    public boolean handCancelled() {
        return handCancelled;
    }

    /** The key mappings the mod registered. */
    public List<KeyMapping> keyMappings() {
        return List.copyOf(keyMappings);
    }

    public ModContainer container() {
        return container;
    }

    // ---- the loader's part ---------------------------------------------------------------

    private static String modId(URL toml) throws IOException {
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        if (!m.find()) throw new IllegalStateException("no modId in " + toml);
        return m.group(1);
    }

    /** Scans the class-path entry (folder or jar) that holds the toml for the @Mod class with this id. */
    private static Class<?> findModClass(URL toml, String modId) throws IOException, ReflectiveOperationException {
        String url = toml.toString();
        String root = url.substring(0, url.length() - MODS_TOML.length());
        FileSystem jar = null;
        Path base;
        if (root.startsWith("jar:")) {
            jar = FileSystems.newFileSystem(URI.create(root.substring(0, root.length() - 2)), Map.of());
            base = jar.getPath("/");
        } else {
            base = Path.of(URI.create(root));
        }
        try (Stream<Path> files = Files.walk(base)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // Like the loader's scan, read the bytes first and load only classes that carry @Mod.
                if (!contains(Files.readAllBytes(p), MOD_DESCRIPTOR)) continue;
                String rel = base.relativize(p).toString().replace('\\', '/');
                String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                Class<?> c = Class.forName(name, false, Game.class.getClassLoader());
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                    return c;
                }
            }
        } finally {
            if (jar != null) jar.close();
        }
        throw new IllegalStateException("no @Mod(\"" + modId + "\") class next to " + toml);
    }

    private static boolean contains(byte[] bytes, String s) {
        byte[] pat = s.getBytes(StandardCharsets.UTF_8);
        outer:
        for (int i = 0; i + pat.length <= bytes.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (bytes[i + j] != pat[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    /** The camera at the player's eyes, looking where the player looks. */
    private static final class PlayerCamera extends Camera {
        void place(Vec3 eyes, float yRot, float xRot) {
            setPosition(eyes);
            setRotation(yRot, xRot);
        }
    }
}
