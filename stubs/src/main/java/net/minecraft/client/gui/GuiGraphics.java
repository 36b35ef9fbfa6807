// Stand-in for Minecraft's GuiGraphics, not the real renderer: fill paints opaque rectangles into an
// image, relative to a drawing origin that translate moves.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;

public class GuiGraphics {
    public final BufferedImage image;
    private int originX;
    private int originY;

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public void translate(int dx, int dy) {
        originX += dx;
        originY += dy;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        int minX = Math.max(originX + Math.min(x1, x2), 0);
        int maxX = Math.min(originX + Math.max(x1, x2), image.getWidth());
        int minY = Math.max(originY + Math.min(y1, y2), 0);
        int maxY = Math.min(originY + Math.max(y1, y2), image.getHeight());
        for (int y = minY; y < maxY; y++) {
            for (int x = minX; x < maxX; x++) {
                image.setRGB(x, y, argb);
            }
        }
    }

    /** Runs the drawing at once; nothing is batched here. */
    public void drawManaged(Runnable drawing) {
        drawing.run();
    }
}
