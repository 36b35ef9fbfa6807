// Stand-in for Create's TrackNode, not the real mod: a point of a network.
package com.simibubi.create.content.trains.graph;

public class TrackNode {
    private final TrackNodeLocation location;

    public TrackNode(TrackNodeLocation location) {
        this.location = location;
    }

    public TrackNodeLocation getLocation() {
        return location;
    }
}
