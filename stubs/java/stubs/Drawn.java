// Stand-in only, no game class: the plain record of what the stand-in drawing calls drew.
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * What GuiGraphics and Font "drew", for the example and the tests to read. Positions are
 * already transformed by the pose in effect when drawn.
 */
public final class Drawn {
    /**
     * via: "gui" for GuiGraphics.drawString, else the Font.DisplayMode name ("NORMAL",
     * "SEE_THROUGH", "POLYGON_OFFSET") for Font.drawInBatch. text is the plain string of the sequence.
     */
    public record Text(String text, float x, float y, int color, String via) {
    }

    /** A filled rectangle; fillGradient records its top colour. */
    public record Fill(int x0, int y0, int x1, int y1, int color) {
    }

    public static final List<Text> TEXTS = Collections.synchronizedList(new ArrayList<>());
    public static final List<Fill> FILLS = Collections.synchronizedList(new ArrayList<>());
    /** Texture ids passed to GuiGraphics.blit. */
    public static final List<ResourceLocation> BLITS = Collections.synchronizedList(new ArrayList<>());

    private Drawn() {
    }

    /** Empties the three lists. */
    public static void clear() {
        TEXTS.clear();
        FILLS.clear();
        BLITS.clear();
    }
}
