// Stand-in for Create's client entry point, not the real mod: holds the client's railway manager.
package com.simibubi.create;

import com.simibubi.create.content.trains.GlobalRailwayManager;

public class CreateClient {
    public static final GlobalRailwayManager RAILWAYS = new GlobalRailwayManager();
}
