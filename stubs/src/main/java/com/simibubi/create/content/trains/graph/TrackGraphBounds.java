// Stand-in for Create's TrackGraphBounds, not the real mod: the box a network covers in one
// dimension, or null.
package com.simibubi.create.content.trains.graph;

import net.minecraft.world.phys.AABB;

public class TrackGraphBounds {
    public final AABB box;

    public TrackGraphBounds(AABB box) {
        this.box = box;
    }
}
