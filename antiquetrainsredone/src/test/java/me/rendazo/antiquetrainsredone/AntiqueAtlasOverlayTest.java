package me.rendazo.antiquetrainsredone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.CreateClient;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;

import folk.sisby.antique_atlas.gui.AtlasScreen;
import folk.sisby.antique_atlas.gui.BookmarkButton;
import folk.sisby.antique_atlas.gui.core.Component;
import folk.sisby.antique_atlas.util.Rect;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.UUID;

import me.rendazo.antiquetrainsredone.mixins.ComponentMixin;

import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the mod as the client stand-in joins it: loaded by its loader part, with the mixins applied by
 * the agent. The atlas is centred on world 0, 0 at 2 pixels a block, so world (x, z) is drawn at screen
 * pixel (200 + 2x, 130 + 2z).
 */
class AntiqueAtlasOverlayTest {
    private static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.parse("minecraft:overworld"));
    private static final ResourceKey<Level> NETHER = new ResourceKey<>(ResourceLocation.parse("minecraft:the_nether"));
    /**
     * The colour one pixel above a shown track's centre line, read for example at (200, 129) over
     * the track on row 130.
     */
    private static final int BORDER = 0xFF613529;
    // (200, 60, 40) desaturated: each channel moves 60% of the way to the average, 100.
    private static final int TRACK = 0xFF8C544C;

    @BeforeAll
    static void loadMods() throws Exception {
        Main.loadMods();
        // The client level is the overworld, so only overworld nodes are expected on the map.
        Minecraft.getInstance().level = new Level(OVERWORLD);
    }

    @BeforeEach
    void clearNetworks() {
        CreateClient.RAILWAYS.trackNetworks.clear();
    }

    @Test
    void modLoadsWithItsMixinsAndHearsTheAtlasOpen() {
        AtlasScreen atlas = openAtlas();
        assertInstanceOf(AtlasScreenAccessor.class, atlas);
        assertInstanceOf(ComponentMixin.class, atlas);
        // The built-in markers bookmark plus the one button the mod adds on opening.
        assertEquals(2, atlas.getChildren().size());
    }

    @Test
    void openingTheAtlasAddsTheButtonForTheNextToggle() {
        // Forces the overlay hidden first, so the next atlas must offer to show tracks.
        openAtlas(false);
        AtlasScreen atlas = openAtlas();
        BookmarkButton button = trackButton(atlas);
        assertEquals("Show tracks", button.getTitle().getString());
        assertEquals(AntiqueAtlasOverlay.ICON_SHOW_TRACKS, button.getIconTexture());
        Rect book = atlas.getRect();
        // Same x as the markers bookmark (bookWidth - 10), and 30 pixels below its 60.
        assertEquals(book.minX + 310 - 10, button.getRect().minX);
        assertEquals(book.minY + 90, button.getRect().minY);

        openAtlas(true);
        button = trackButton(openAtlas());
        assertEquals("Hide tracks", button.getTitle().getString());
        assertEquals(AntiqueAtlasOverlay.ICON_HIDE_TRACKS, button.getIconTexture());

        // A screen that is not an atlas gets no button, though the same opening event is posted
        // for it.
        Component other = new Component(net.minecraft.network.chat.Component.translatable("inventory")) {
        };
        Minecraft.getInstance().setScreen(other);
        assertTrue(other.getChildren().isEmpty());
    }

    @Test
    void onlyTheTrackButtonTogglesTheOverlay() {
        AtlasScreen atlas = openAtlas(false);
        BookmarkButton button = trackButton(atlas);
        // Child 0 is the markers bookmark, whose click reaches only the empty onClick.
        click(atlas, atlas.getChildren().get(0));
        assertFalse(AntiqueAtlasOverlay.showTracks);
        assertEquals("Show tracks", button.getTitle().getString());

        click(atlas, button);
        assertTrue(AntiqueAtlasOverlay.showTracks);
        assertEquals("Hide tracks", button.getTitle().getString());
        assertEquals(AntiqueAtlasOverlay.ICON_HIDE_TRACKS, button.getIconTexture());

        click(atlas, button);
        assertFalse(AntiqueAtlasOverlay.showTracks);
        assertEquals("Show tracks", button.getTitle().getString());
        assertEquals(AntiqueAtlasOverlay.ICON_SHOW_TRACKS, button.getIconTexture());
    }

    @Test
    void shownTracksArePaintedOverTheBorderAndHiddenOnesAreNot() {
        network(OVERWORLD, -20, 0, 20, 0);
        // The six-argument form gives height -40 and runs from (-20, 30) to (20, 30), so it lands
        // on row 190; height does not keep a track off the map.
        network(OVERWORLD, -40, -20, 30, 20, 30);
        BufferedImage hidden = render(openAtlas(false), new GuiGraphics(400, 260));
        // (50, 25) lies inside the book, whose corner is at (45, 21), and away from every track,
        // so it gives the plain book colour.
        int book = hidden.getRGB(50, 25);
        assertEquals(book, hidden.getRGB(200, 130));
        assertEquals(book, hidden.getRGB(200, 129));

        BufferedImage shown = render(openAtlas(true), new GuiGraphics(400, 260));
        assertEquals(TRACK, shown.getRGB(200, 130));
        assertEquals(BORDER, shown.getRGB(200, 129));
        assertEquals(TRACK, shown.getRGB(200, 190));
    }

    @Test
    void otherDimensionsAndNetworksOffTheMapAreNotDrawn() {
        TrackGraph mixed = network(OVERWORLD, -20, 0, 20, 0);
        // The same graph also holds a nether edge at z 20; those nodes must be skipped, so row 170
        // stays book-coloured, as does row 90 of the all-nether network.
        mixed.connect(new TrackNodeLocation(-20, 64, 20, NETHER), new TrackNodeLocation(20, 64, 20, NETHER));
        network(NETHER, -20, -20, 20, -20);
        // x 80 to 100 maps to pixels 360 to 400, past the book's right edge at 45 + 310 = 355, so
        // reading 0 at (380, 130) means nothing was painted there.
        network(OVERWORLD, 80, 0, 100, 0);
        BufferedImage image = render(openAtlas(true), new GuiGraphics(400, 260));
        int book = image.getRGB(50, 25);
        assertEquals(TRACK, image.getRGB(200, 130));
        assertEquals(book, image.getRGB(200, 170));
        assertEquals(book, image.getRGB(200, 90));
        assertEquals(0, image.getRGB(380, 130));
    }

    @Test
    void straightEdgesAreBarsAndDiagonalOnesFollowTheirLine() {
        network(OVERWORLD, -20, 0, 20, 0);
        network(OVERWORLD, -20, 10, 20, 50);
        BufferedImage image = render(openAtlas(true), new GuiGraphics(400, 260));
        // Nodes cover whole blocks: x -20 starts at pixel 160 and block 20 ends at 240 + 2 = 242,
        // so the bar runs 82 pixels.
        for (int x = 160; x < 242; x++) {
            assertEquals(TRACK, image.getRGB(x, 130), "bar pixel " + x);
        }
        // The diagonal from (-20, 10) to (20, 50) passes world (0, 30), pixel (200, 190). (230,
        // 160), world (15, 15), lies inside the diagonal's box but off its line, so it must stay
        // book-coloured.
        assertEquals(TRACK, image.getRGB(200, 190));
        assertEquals(BORDER, image.getRGB(203, 188));
        assertEquals(image.getRGB(50, 25), image.getRGB(230, 160));
    }

    @Test
    void onlyTheFirstDrawingFailureIsRethrown() {
        network(OVERWORLD, -20, 0, 20, 0);
        AtlasScreen atlas = openAtlas(true);
        GuiGraphics failing = new GuiGraphics(400, 260) {
            @Override
            public void fill(int x1, int y1, int x2, int y2, int argb) {
                if (argb == BORDER) {
                    throw new IllegalStateException("cannot paint");
                }
                super.fill(x1, y1, x2, y2, argb);
            }
        };
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> render(atlas, failing));
        assertEquals("error rendering train overlay", thrown.getMessage());
        // The second render hits the same failure but must return normally, so the test fails if
        // it throws again.
        render(atlas, failing);
    }

    private static TrackGraph network(ResourceKey<Level> dimension, int x1, int z1, int x2, int z2) {
        return network(dimension, 64, x1, z1, x2, z2);
    }

    private static TrackGraph network(ResourceKey<Level> dimension, int y, int x1, int z1, int x2, int z2) {
        // Each test network has this colour; TRACK is its desaturated form.
        TrackGraph graph = new TrackGraph(new Color(200, 60, 40));
        graph.connect(new TrackNodeLocation(x1, y, z1, dimension), new TrackNodeLocation(x2, y, z2, dimension));
        // A fresh random id per call, so networks never replace one another.
        CreateClient.RAILWAYS.trackNetworks.put(UUID.randomUUID(), graph);
        return graph;
    }

    private static AtlasScreen openAtlas() {
        AtlasScreen atlas = new AtlasScreen(0, 0, 2);
        // setScreen posts ScreenEvent.Opening before storing the screen. That post is when the mod
        // adds its button, so an atlas that is only constructed has just the markers child.
        Minecraft.getInstance().setScreen(atlas);
        return atlas;
    }

    /** Opens an atlas and clicks its track button if the overlay is not yet as asked. */
    private static AtlasScreen openAtlas(boolean shown) {
        AtlasScreen atlas = openAtlas();
        if (AntiqueAtlasOverlay.showTracks != shown) {
            click(atlas, trackButton(atlas));
        }
        return atlas;
    }

    private static BookmarkButton trackButton(AtlasScreen atlas) {
        List<Component> children = atlas.getChildren();
        // The markers bookmark is added in AtlasScreen's constructor and the mod's button later,
        // on opening, so the track button is last.
        return (BookmarkButton) children.get(children.size() - 1);
    }

    private static void click(AtlasScreen atlas, Component button) {
        // One pixel inside the corner, because Rect.contains includes min and excludes max; the
        // atlas hands the click to the first child containing that point.
        atlas.mouseClicked(button.getRect().minX + 1, button.getRect().minY + 1, 0);
    }

    private static BufferedImage render(AtlasScreen atlas, GuiGraphics graphics) {
        // Mouse at (0, 0) with no partial tick; the returned image is the one this GuiGraphics
        // painted into.
        atlas.render(graphics, 0, 0, 0);
        return graphics.image;
    }
}
