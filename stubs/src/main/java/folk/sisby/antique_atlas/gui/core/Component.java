// Stand-in for Antique Atlas's gui Component, not the real mod: a screen part at an absolute
// position (guiX, guiY) with child parts that move with it and take the clicks on them.
package folk.sisby.antique_atlas.gui.core;

import folk.sisby.antique_atlas.util.Rect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public class Component extends Screen {
    protected int guiX;
    protected int guiY;
    private final List<Component> children = new ArrayList<>();

    protected Component(net.minecraft.network.chat.Component title) {
        super(title);
    }

    /** Adds a child at this part's corner; offsetGuiCoords then moves it from there. */
    protected void addChild(Component child) {
        children.add(child);
        child.offsetGuiCoords(guiX, guiY);
    }

    public void offsetGuiCoords(int dx, int dy) {
        guiX += dx;
        guiY += dy;
        for (Component child : children) {
            child.offsetGuiCoords(dx, dy);
        }
    }

    public List<Component> getChildren() {
        return children;
    }

    public Rect getRect() {
        return new Rect(guiX, guiY, guiX + width, guiY + height);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Component child : children) {
            if (child.getRect().contains(mouseX, mouseY)) {
                return child.mouseClicked(mouseX, mouseY, button);
            }
        }
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Component child : children) {
            child.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
