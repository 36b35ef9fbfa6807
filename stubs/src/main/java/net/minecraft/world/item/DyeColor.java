// Stand-in for Minecraft's DyeColor, not the real game: the one colour the mod names.
package net.minecraft.world.item;

public enum DyeColor {
    GRAY
}
