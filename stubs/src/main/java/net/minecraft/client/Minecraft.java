// Stand-in for Minecraft's client, not the real game: it holds the current level and screen, and
// posts ScreenEvent.Opening on the game bus before a screen is shown.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Level level;
    public Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen newScreen) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(newScreen));
        screen = newScreen;
    }
}
