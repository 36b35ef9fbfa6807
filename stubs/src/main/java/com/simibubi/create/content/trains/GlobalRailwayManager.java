// Stand-in for Create's GlobalRailwayManager, not the real mod: the track networks known to the
// client, by id.
package com.simibubi.create.content.trains;

import com.simibubi.create.content.trains.graph.TrackGraph;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class GlobalRailwayManager {
    public final Map<UUID, TrackGraph> trackNetworks = new LinkedHashMap<>();
}
