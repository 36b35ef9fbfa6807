// Stand-in for Antique Atlas's BookmarkButton, not the real mod: a button with a title and an icon,
// drawn as a grey tab the size of its icon.
package folk.sisby.antique_atlas.gui;

import folk.sisby.antique_atlas.gui.core.ButtonComponent;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

public class BookmarkButton extends ButtonComponent {
    private ResourceLocation iconTexture;

    public BookmarkButton(Component title, ResourceLocation iconTexture, DyeColor color, DyeColor hoverColor, int iconWidth, int iconHeight, boolean right) {
        super(title);
        this.iconTexture = iconTexture;
        width = iconWidth;
        height = iconHeight;
    }

    public ResourceLocation getIconTexture() {
        return iconTexture;
    }

    public void setIconTexture(ResourceLocation iconTexture) {
        this.iconTexture = iconTexture;
    }

    public void setTitle(Component title) {
        this.title = title;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(guiX, guiY, guiX + width, guiY + height, 0xFF808080);
    }
}
