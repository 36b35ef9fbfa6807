// Stand-in for Create's TrackEdge, not the real mod: a straight piece of track from node1 to node2.
package com.simibubi.create.content.trains.graph;

import net.minecraft.world.phys.Vec3;

public class TrackEdge {
    public final TrackNode node1;
    public final TrackNode node2;

    public TrackEdge(TrackNode node1, TrackNode node2) {
        this.node1 = node1;
        this.node2 = node2;
    }

    public double getLength() {
        Vec3 from = node1.getLocation().getLocation();
        Vec3 to = node2.getLocation().getLocation();
        return Math.sqrt(Math.pow(to.x - from.x, 2) + Math.pow(to.y - from.y, 2) + Math.pow(to.z - from.z, 2));
    }

    /** The point at fraction t of the way from node1 to node2. */
    public Vec3 getPosition(TrackGraph graph, double t) {
        Vec3 from = node1.getLocation().getLocation();
        Vec3 to = node2.getLocation().getLocation();
        return new Vec3(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
    }
}
