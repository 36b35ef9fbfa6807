// Stand-in for NeoForge's ScreenEvent, not the real loader: events about screens, posted on the
// real game bus.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

public abstract class ScreenEvent extends Event {
    /** Posted before a new screen is shown. */
    public static class Opening extends ScreenEvent {
        private final Screen newScreen;

        public Opening(Screen newScreen) {
            this.newScreen = newScreen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }
    }
}
