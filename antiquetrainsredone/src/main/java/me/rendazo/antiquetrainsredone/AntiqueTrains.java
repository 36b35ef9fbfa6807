package me.rendazo.antiquetrainsredone;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Mod entry point. The constructor registers nothing, and the event subscriptions come from
 * annotations.
 */
@Mod(AntiqueTrains.MODID)
public class AntiqueTrains {
    // Define mod id in a common place for everything to reference
    public static final String MODID = "antiquetrainsredone";
    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();

    // FML will recognize some parameter types like IEventBus or ModContainer and pass them in automatically.
    public AntiqueTrains(IEventBus modEventBus, ModContainer modContainer) {}
}
