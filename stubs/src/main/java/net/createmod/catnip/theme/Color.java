// Stand-in for catnip's Color, not the real library: an opaque RGB colour.
package net.createmod.catnip.theme;

public class Color {
    private final int rgb;

    public Color(int red, int green, int blue) {
        rgb = 0xFF000000 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    public int getRed() {
        return rgb >> 16 & 0xFF;
    }

    public int getGreen() {
        return rgb >> 8 & 0xFF;
    }

    public int getBlue() {
        return rgb & 0xFF;
    }

    public int getRGB() {
        return rgb;
    }
}
