// Stand-in for Create's TrackNodeLocation, not the real mod: a block position in a dimension.
package com.simibubi.create.content.trains.graph;

import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The same x, y, z in two dimensions give unequal locations, so a graph keeps them as separate
 * nodes.
 */
public class TrackNodeLocation extends Vec3i {
    private final ResourceKey<Level> dimension;

    public TrackNodeLocation(int x, int y, int z, ResourceKey<Level> dimension) {
        super(x, y, z);
        this.dimension = dimension;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public Vec3 getLocation() {
        return new Vec3(getX(), getY(), getZ());
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && other instanceof TrackNodeLocation location && location.dimension.equals(dimension);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + dimension.hashCode();
    }
}
