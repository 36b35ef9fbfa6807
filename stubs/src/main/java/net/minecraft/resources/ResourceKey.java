// Stand-in for Minecraft's ResourceKey, not the real game: a typed key named by a location.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
