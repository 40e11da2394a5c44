package com.calnevo.singthelyrics;

import com.calnevo.singthelyrics.audio.Spectrum;
import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.gui.ConfigScreens;
import com.calnevo.singthelyrics.gui.QuickSettingsScreen;
import com.calnevo.singthelyrics.lyrics.LyricsService;
import com.calnevo.singthelyrics.media.NowPlaying;
import com.calnevo.singthelyrics.media.TrackInfo;
import com.calnevo.singthelyrics.render.LyricsRenderer;
import com.calnevo.singthelyrics.render.NowPlayingWidget;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point, constructed by the loader on the client. It only joins the parts to the
 * game: config, media and audio start on client setup; the settings and reload keys are checked
 * each tick; the card and screen lyrics draw in one HUD layer, world lyrics after translucent
 * blocks; cinematic mode hides the hand and HUD layers; the sources stop on shutdown.
 */
@Mod(value = "singthelyrics", dist = Dist.CLIENT)
public final class SingTheLyrics {
    public static final Logger LOGGER = LoggerFactory.getLogger("SingTheLyrics");

    /** Opens the quick settings screen; the screen closes on the same key. */
    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.singthelyrics.settings", GLFW.GLFW_KEY_O, "key.categories.singthelyrics");
    /** Drops the cached lyrics of the current track and fetches them again. */
    public static final KeyMapping RELOAD = new KeyMapping(
            "key.singthelyrics.reload", GLFW.GLFW_KEY_K, "key.categories.singthelyrics");

    public SingTheLyrics(IEventBus modBus, ModContainer container) {
        modBus.addListener(FMLClientSetupEvent.class, e -> {
            StlConfig.load();
            NowPlaying.start();
            Spectrum.start();
        });
        modBus.addListener(RegisterKeyMappingsEvent.class, e -> {
            e.register(OPEN_SETTINGS);
            e.register(RELOAD);
        });
        // Above all others, so cinematic mode never hides it.
        modBus.addListener(RegisterGuiLayersEvent.class, e -> e.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("singthelyrics", "hud"), (g, delta) -> {
                    NowPlayingWidget.render(g);
                    LyricsRenderer.renderScreen(g);
                }));
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> ConfigScreens.create(parent));

        IEventBus game = NeoForge.EVENT_BUS;
        game.addListener(ClientTickEvent.Post.class, e -> tick());
        game.addListener(RenderLevelStageEvent.class, e -> {
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                LyricsRenderer.renderWorld(e.getPoseStack(), e.getCamera());
            }
        });
        game.addListener(RenderHandEvent.class, e -> {
            if (cinematic() && StlConfig.get().cineHideHand) e.setCanceled(true);
        });
        game.addListener(RenderGuiLayerEvent.Pre.class, SingTheLyrics::hideLayer);
        game.addListener(GameShuttingDownEvent.class, e -> {
            NowPlaying.stop();
            Spectrum.stop();
        });
    }

    private static void tick() {
        NowPlaying.tick();
        Minecraft mc = Minecraft.getInstance();
        // Clicks only count while no screen is open; an open settings screen takes the key itself.
        while (OPEN_SETTINGS.consumeClick()) {
            if (mc.screen == null) mc.setScreen(new QuickSettingsScreen(null));
        }
        while (RELOAD.consumeClick()) LyricsService.reload(NowPlaying.current());
        StlConfig.saveIfDirty();
    }

    /** Cinematic mode is on and a track is playing. */
    private static boolean cinematic() {
        TrackInfo t = NowPlaying.current();
        return StlConfig.get().cinematicMode && t != null && t.playing();
    }

    /** Cancels the vanilla HUD layers cinematic mode hides. Layers of other namespaces stay. */
    private static void hideLayer(RenderGuiLayerEvent.Pre e) {
        if (!cinematic()) return;
        StlConfig c = StlConfig.get();
        ResourceLocation id = e.getName();
        boolean hide;
        if (id.equals(VanillaGuiLayers.CROSSHAIR)) hide = c.cineHideCrosshair;
        else if (id.equals(VanillaGuiLayers.CHAT)) hide = c.cineHideChat;
        else hide = c.cineHideHud && "minecraft".equals(id.getNamespace());
        if (hide) e.setCanceled(true);
    }
}
