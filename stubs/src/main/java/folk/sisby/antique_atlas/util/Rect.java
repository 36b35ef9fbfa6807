// Stand-in for Antique Atlas's Rect, not the real mod: a rectangle from its min and max corners.
package folk.sisby.antique_atlas.util;

public class Rect {
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    public Rect(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public boolean contains(double x, double y) {
        return x >= minX && x < maxX && y >= minY && y < maxY;
    }
}
