/*
 * Submits generated PNG covers to CoverArt and reads back the texture baked for each cover shape.
 * It also checks the dominant colour picked from the image and the album accent derived from it.
 * All tests share the game's single current cover and the global config. Setup therefore waits for
 * the demo track's cover, and teardown puts that cover and the default settings back.
 */
package com.calnevo.singthelyrics.render;

import com.calnevo.singthelyrics.Host;
import com.calnevo.singthelyrics.config.Enums;
import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.media.NowPlaying;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Cover shapes baked into the texture, the dominant colour, and the accent from it. */
class CoverArtTest {
    @BeforeAll
    static void game() {
        Host.game();
        Host.until(CoverArt::hasCover); // the demo track's own cover, put back afterwards
    }

    @AfterAll
    static void restore() throws Exception {
        CoverArt.submit(NowPlaying.current().key(), Files.readAllBytes(Path.of("stubs/catalog/umbra-lake-slow-comet.png")));
        StlConfig.resetToDefaults();
    }

    /** A 128 px PNG: the top {@code redRows} rows red, the rest {@code rest}. */
    private static byte[] png(int redRows, Color rest) throws Exception {
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(rest);
        g.fillRect(0, 0, 128, 128);
        g.setColor(Color.RED);
        g.fillRect(0, 0, 128, redRows);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static NativeImage baked(Enums.CoverShape shape) {
        var tex = Minecraft.getInstance().getTextureManager().getTexture(CoverArt.texture(shape));
        // The texture registered for a shape is a DynamicTexture whose pixels hold the baked
        // cover, alpha included.
        return ((DynamicTexture) tex).getPixels();
    }

    private static int alpha(NativeImage img, int x, int y) {
        // Pixels are ABGR, so the unsigned shift leaves the alpha byte as 0 to 255, where a signed
        // shift would give -1 for opaque.
        return img.getPixelRGBA(x, y) >>> 24;
    }

    @Test
    void shapesCutTheirOutlinesIntoTheAlpha() throws Exception {
        CoverArt.submit("shapes", png(48, Color.BLUE));
        NativeImage sq = baked(Enums.CoverShape.SQUARE);
        assertEquals(0, alpha(sq, 0, 0), "rounded corner");
        assertEquals(255, alpha(sq, 10, 10));
        assertEquals(255, alpha(sq, 0, 64));
        assertEquals(255, alpha(sq, 64, 64));

        NativeImage circle = baked(Enums.CoverShape.CIRCLE);
        assertEquals(0, alpha(circle, 10, 10), "outside the circle");
        assertEquals(0, alpha(circle, 127, 127));
        assertEquals(255, alpha(circle, 64, 64));

        NativeImage vinyl = baked(Enums.CoverShape.VINYL);
        assertEquals(0, alpha(vinyl, 64, 64), "spindle hole");
        assertEquals(0, alpha(vinyl, 2, 2));
        // The centre is (64, 64): the label is sampled 10 px out and the disc 40 px out. In ABGR,
        // >> 16 & 0xFF is blue, >> 8 & 0xFF green and & 0xFF red.
        int label = vinyl.getPixelRGBA(74, 64), disc = vinyl.getPixelRGBA(104, 64); // ABGR
        assertEquals(255, label >>> 24);
        assertTrue((label >> 16 & 0xFF) > 200 && (label & 0xFF) < 60, "the label shows the blue cover");
        assertEquals(255, disc >>> 24);
        assertTrue(Math.abs((disc & 0xFF) - (disc >> 8 & 0xFF)) < 8, "the disc is grey");
    }

    @Test
    void dominantColourIsTheWeightiestVividHueAndClearBringsBackThePlaceholder() throws Exception {
        CoverArt.submit("vivid", png(48, Color.BLUE));
        // 48 red rows against 80 blue make blue dominant. Full blue at saturation 0.75 keeps a
        // quarter of 255 in red and green, about 64 = 0x40.
        assertEquals(0x4040FF, CoverArt.dominantColor(), "blue outweighs red; saturation capped at 0.75");
        // This setting carries over into later tests until the reset in restore.
        StlConfig.get().accent = Enums.Accent.ALBUM;
        assertEquals(0x4040FF, Colors.accent());

        CoverArt.submit("grey", png(0, Color.GRAY));
        assertEquals(0xEDEDED, CoverArt.dominantColor());
        baked(Enums.CoverShape.SQUARE);

        CoverArt.clear();
        assertFalse(CoverArt.hasCover());
        assertEquals(-1, CoverArt.dominantColor());
        assertEquals(0xBDEFFF, Colors.accent(), "no art: the album accent falls back to ice");
        assertEquals(0xFFFFF6E8, baked(Enums.CoverShape.SQUARE).getPixelRGBA(72, 50), "the placeholder's note");
    }

    @Test
    void customAccentDropsTheAlphaByte() {
        StlConfig.get().accent = Enums.Accent.CUSTOM;
        StlConfig.get().customColor = 0xFF123456;
        assertEquals(0x123456, Colors.accent());
    }
}
