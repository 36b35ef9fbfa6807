// Stand-in for Antique Atlas's AtlasScreen, not the real mod: a book centred on the screen, whose
// map shows the world around a centre at a scale in pixels per block, and one bookmark of its own.
package folk.sisby.antique_atlas.gui;

import folk.sisby.antique_atlas.gui.core.Component;
import folk.sisby.surveyor.client.SurveyorClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

public class AtlasScreen extends Component {
    private static final int BOOK_COLOR = 0xFFE8D8B0;

    private int bookWidth = 310;
    private int bookHeight = 218;
    private final double mapX;
    private final double mapZ;
    private final double pixelsPerBlock;

    public AtlasScreen(double mapX, double mapZ, double pixelsPerBlock) {
        super(net.minecraft.network.chat.Component.translatable("gui.antique_atlas.atlas"));
        this.mapX = mapX;
        this.mapZ = mapZ;
        this.pixelsPerBlock = pixelsPerBlock;
        offsetGuiCoords((width - bookWidth) / 2, (height - bookHeight) / 2);
        BookmarkButton markers = new BookmarkButton(net.minecraft.network.chat.Component.translatable("gui.antique_atlas.markers"),
                ResourceLocation.fromNamespaceAndPath("antique_atlas", "textures/gui/icons/markers.png"), DyeColor.GRAY, null, 16, 16, false);
        addChild(markers);
        markers.offsetGuiCoords(bookWidth - 10, 60);
    }

    protected double getPixelsPerBlock() {
        return pixelsPerBlock;
    }

    private double worldXToScreenX(double x) {
        return guiX + bookWidth / 2.0 + (x - mapX) * pixelsPerBlock;
    }

    private double worldZToScreenY(double z) {
        return guiY + bookHeight / 2.0 + (z - mapZ) * pixelsPerBlock;
    }

    private int screenXToWorldX(double x) {
        return (int) Math.floor(mapX + (x - guiX - bookWidth / 2.0) / pixelsPerBlock);
    }

    private int screenYToWorldZ(double y) {
        return (int) Math.floor(mapZ + (y - guiY - bookHeight / 2.0) / pixelsPerBlock);
    }

    /** Draws the book, then the map layers with the book's corner as origin, then the bookmarks. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(guiX, guiY, guiX + bookWidth, guiY + bookHeight, BOOK_COLOR);
        graphics.translate(guiX, guiY);
        SurveyorClient.getFriends();
        graphics.translate(-guiX, -guiY);
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
