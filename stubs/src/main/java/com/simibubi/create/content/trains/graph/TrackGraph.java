// Stand-in for Create's TrackGraph, not the real mod: one railway network, its colour, its nodes
// and the edges between them.
package com.simibubi.create.content.trains.graph;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.createmod.catnip.theme.Color;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class TrackGraph {
    public final Color color;
    private final Map<TrackNodeLocation, TrackNode> nodes = new HashMap<>();
    private final Map<TrackNode, Map<TrackNode, TrackEdge>> connections = new HashMap<>();

    public TrackGraph(Color color) {
        this.color = color;
    }

    /** Joins two locations, adding their nodes as needed. Each end holds an edge that leads away from it. */
    public void connect(TrackNodeLocation first, TrackNodeLocation second) {
        TrackNode node1 = nodes.computeIfAbsent(first, TrackNode::new);
        TrackNode node2 = nodes.computeIfAbsent(second, TrackNode::new);
        connections.computeIfAbsent(node1, node -> new HashMap<>()).put(node2, new TrackEdge(node1, node2));
        connections.computeIfAbsent(node2, node -> new HashMap<>()).put(node1, new TrackEdge(node2, node1));
    }

    public Set<TrackNodeLocation> getNodes() {
        return nodes.keySet();
    }

    public TrackNode locateNode(TrackNodeLocation location) {
        return nodes.get(location);
    }

    public Map<TrackNode, TrackEdge> getConnectionsFrom(TrackNode node) {
        return connections.getOrDefault(node, Map.of());
    }

    /** The box of the blocks of this network's nodes in the level's dimension; its box is null when there are none. */
    public TrackGraphBounds getBounds(Level level) {
        AABB box = null;
        for (TrackNodeLocation location : nodes.keySet()) {
            if (location.getDimension().equals(level.dimension())) {
                AABB block = new AABB(location.getX(), location.getY(), location.getZ(), location.getX() + 1, location.getY() + 1, location.getZ() + 1);
                box = box == null ? block : box.minmax(block);
            }
        }
        return new TrackGraphBounds(box);
    }
}
