/*
 * Draws Create's train track networks over the Antique Atlas map while the showTracks toggle is
 * on. When an atlas screen opens, it is asked through AtlasScreenAccessor to add its toggle
 * button. render is given the screen and runs renderInternal inside GuiGraphics.drawManaged.
 * renderInternal keeps the edges in the current dimension from graphs that overlap the visible
 * map, and splits them into curved and straight. It then draws a dark background under every edge
 * before drawing any track colour. World and screen coordinates are converted through method
 * handles to AtlasScreen methods, looked up by reflection when the class loads.
 */
package me.rendazo.antiquetrainsredone;

import com.simibubi.create.CreateClient;
import com.simibubi.create.content.trains.GlobalRailwayManager;
import com.simibubi.create.content.trains.graph.TrackEdge;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackGraphBounds;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;

import folk.sisby.antique_atlas.gui.AtlasScreen;
import folk.sisby.antique_atlas.util.Rect;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.rendazo.antiquetrainsredone.mixins.ComponentMixin;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(Dist.CLIENT)
public class AntiqueAtlasOverlay {

    /**
     * Runs for every screen that opens. Only screens that also implement AtlasScreenAccessor get
     * the track button; for any other screen the pattern match fails and nothing happens.
     */
    @SubscribeEvent
    public static void onOpen(ScreenEvent.Opening open) {
        if (open.getNewScreen() instanceof AtlasScreenAccessor atlasScreen) {
            atlasScreen.addTrackButtonChild();
        }
    }

    /**
     * Texture locations in this mod's namespace, one for each state of the track toggle.
     */
    public static final ResourceLocation ICON_SHOW_TRACKS = ResourceLocation.fromNamespaceAndPath(AntiqueTrains.MODID, "textures/gui/show_tracks.png");
    public static final ResourceLocation ICON_HIDE_TRACKS = ResourceLocation.fromNamespaceAndPath(AntiqueTrains.MODID, "textures/gui/hide_tracks.png");

    public static Object SHOW_TRACKS_BUTTON = null;
    /**
     * renderInternal returns at once while this is false, so tracks stay hidden until something
     * sets it to true.
     */
    public static boolean showTracks = false;

    // Code to get relevant methods from antique atlas
    private static final MethodHandle worldXToScreenX = createMethodHandle("worldXToScreenX");
    /**
     * All four handles are resolved during class initialization, so if one method lookup fails,
     * the class fails to load.
     */
    private static final MethodHandle worldZToScreenY = createMethodHandle("worldZToScreenY");
    private static final MethodHandle screenXToWorldX = createMethodHandle("screenXToWorldX");
    private static final MethodHandle screenYToWorldZ = createMethodHandle("screenYToWorldZ");

    /**
     * Looks up a declared AtlasScreen method that takes a single double. setAccessible lets a
     * non-public method be unreflected. Lookup and access failures are rethrown unchecked.
     */
    private static MethodHandle createMethodHandle(String methodName) {
        try {
            Method method = AtlasScreen.class.getDeclaredMethod(methodName, double.class);
            method.setAccessible(true); // In case the method is not public
            return MethodHandles.lookup().unreflect(method);
        } catch (IllegalAccessException | NoSuchMethodException e) {
            throw new RuntimeException("antique atlas has changed", e);
        }
    }

    /**
     * ARGB colour whose top byte is fully opaque; it fills the border drawn behind every track.
     */
    private static final int BACKGROUND_COLOR = 0xFF613529;

    /**
     * Static, so after the first wrapped rethrow, every later rendering failure is swallowed for
     * as long as the class is loaded.
     */
    private static boolean hasThrown = false;

    /**
     * Runs the drawing inside drawManaged, so the many fill calls are batched and flushed
     * together.
     */
    public static void render(GuiGraphics context, AtlasScreen atlasScreen) {
        context.drawManaged(() -> renderInternal(context, atlasScreen));
    }

    /**
     * The screen must also be a ComponentMixin and an AtlasScreenAccessor. These casts and
     * getBounds run before the try block, so their exceptions are not limited by hasThrown.
     */
    public static void renderInternal(GuiGraphics context, AtlasScreen atlasScreen) {
        if (!showTracks) {
            return;
        }
        // Used only for the elapsed-time line printed after drawing.
        long startTime = System.currentTimeMillis();

        Screen screen = atlasScreen;

        ComponentMixin component = (ComponentMixin) screen;
        AtlasScreenAccessor atlasScreenAccessor = (AtlasScreenAccessor) screen;

        GlobalRailwayManager railwayManager = CreateClient.RAILWAYS;
        // List of all curved connections
        List<ColoredEdge> allCurvedConnections = new ArrayList<>();
        // List of all straight connections
        List<ColoredEdge> allStraightConnections = new ArrayList<>();
        // Get bounds of the atlas screen in Minecraft coordinates
        Rect mapBounds = getBounds(atlasScreen, screen);
        for (TrackGraph graph : railwayManager.trackNetworks.values()) {
            // Desaturated once per graph, so every edge of one network shares the same colour.
            Color color = desaturate(graph.color);
            // Graphs whose box does not overlap the visible map, or which have no box yet, are
            // skipped before any nodes are visited.
            TrackGraphBounds bounds = graph.getBounds(Minecraft.getInstance().level);
            // Check if track is in bounds of the screen
            if (!isInBounds(mapBounds, bounds)) {
                continue;
            }
            Set<TrackNodeLocation> nodes = graph.getNodes();
            for (TrackNodeLocation nodeLocation : nodes) {

                // Check if we are processing connections in our current dimension
                if (!nodeLocation.getDimension().location().equals(Minecraft.getInstance().level.dimension().location())) {
                    continue;
                }

                TrackNode node = graph.locateNode(nodeLocation);
                // Each edge is reachable from both of its end nodes.
                Collection<TrackEdge> connections = graph.getConnectionsFrom(node).values();
                // Get connections
                for (TrackEdge connection : connections) {
                    // Prevent processing same connection twice
                    if (connection.node1.hashCode() > connection.node2.hashCode()) {
                        continue;
                    }
                    // Check if we are processing connections in our current dimension
                    if (!connection.node1.getLocation().getDimension().location().equals(Minecraft.getInstance().level.dimension().location())) {
                        continue;
                    }
                    if (!connection.node2.getLocation().getDimension().location().equals(Minecraft.getInstance().level.dimension().location())) {
                        continue;
                    }
                    // Diagonal edges count as curved too, so they are drawn by sampling rather
                    // than as a rectangle.
                    if (isNotStraight(connection)) {
                        allCurvedConnections.add(new ColoredEdge(connection, graph, color));
                    } else {
                        allStraightConnections.add(new ColoredEdge(connection, graph, color));
                    }
                }
            }
        }
        // Return early if no edges
        if (allCurvedConnections.isEmpty() && allStraightConnections.isEmpty()) {
            return;
        }
        try {
            // Get the scale of the atlas
            double blocksize = atlasScreenAccessor.getPixelsPerBlockTrain();
            // Can be used for background
            int blocksizeSanitized = Math.max((int) blocksize, 1);
            // Map from screen position of a curved track pixel to its color
            Map<Couple<Integer>, Color> displayPositions = new HashMap<>();
            // List of straight connections that need to be added last. Goes x1, x2, y1, y2, color
            List<ColoredRect> displayRects = new ArrayList<>();

            // Fill the background behind curved tracks first and collect their positions
            for (ColoredEdge coloredEdge : allCurvedConnections) {
                TrackEdge edge = coloredEdge.edge;
                double numSteps = edge.getLength() * blocksize;
                // numSteps is the edge's length in screen pixels, and the step of 0.5 / numSteps
                // gives about two samples per pixel. For example, a 10-block edge at 2 pixels per
                // block gives numSteps 20, a step of 0.025 and 41 samples.
                for (double d = 0; d <= 1; d += 0.5 / numSteps) {
                    Vec3 position = edge.getPosition(coloredEdge.graph, d);
                    // world z becomes screen y, world y is height
                    int x = (int) Math.round(position.x);
                    int z = (int) Math.round(position.z);

                    // Transform x and z to screen position
                    int screenX = (int) worldXToScreenX(atlasScreen, x);
                    int screenY = (int) worldZToScreenY(atlasScreen, z);
                    // Offset
                    screenX -= component.getGuiX();
                    screenY -= component.getGuiY();

                    // Keyed by pixel, so samples that land on the same spot are drawn once. A
                    // later edge overwrites the colour of an earlier one.
                    displayPositions.put(Couple.create(screenX, screenY), coloredEdge.color);
                    // The square runs from one blocksize before the pixel to two after it, leaving
                    // a one-blocksize border around the one-blocksize coloured square drawn later.
                    context.fill(screenX - blocksizeSanitized, screenY - blocksizeSanitized, screenX + 2 * blocksizeSanitized, screenY + 2 * blocksizeSanitized, BACKGROUND_COLOR);
                }
            }

            for (ColoredEdge coloredEdge : allStraightConnections) {
                TrackNode node1 = coloredEdge.edge.node1;
                TrackNode node2 = coloredEdge.edge.node2;

                Vec3 location1 = node1.getLocation().getLocation();
                Vec3 location2 = node2.getLocation().getLocation();

                // Transform x and y to screen position
                int x1 = (int) worldXToScreenX(atlasScreen, (int) location1.x());
                int x2 = (int) worldXToScreenX(atlasScreen, (int) location2.x());
                int y1 = (int) worldZToScreenY(atlasScreen, (int) location1.z());
                int y2 = (int) worldZToScreenY(atlasScreen, (int) location2.z());

                // Screen x and y 1 must always be smaller than 2

                if (x1 > x2) {
                    int xBuffer = x2;
                    x2 = x1;
                    x1 = xBuffer;
                }

                if (y1 > y2) {
                    int yBuffer = y2;
                    y2 = y1;
                    y1 = yBuffer;
                }

                x1 -= component.getGuiX();
                y1 -= component.getGuiY();
                x2 -= component.getGuiX();
                y2 -= component.getGuiY();

                // The background uses the same one-before, two-after margin as the curved pixels.
                context.fill(x1 - blocksizeSanitized, y1 - blocksizeSanitized, x2 + 2 * blocksizeSanitized, y2 + 2 * blocksizeSanitized, BACKGROUND_COLOR);

                displayRects.add(new ColoredRect(x1, x2, y1, y2, coloredEdge.color));
            }

            // Colours are drawn only after every background, so one edge's background never covers
            // another edge's track. OR-ing 0xff000000 makes each colour opaque.
            for (Map.Entry<Couple<Integer>, Color> coupleColorEntry : displayPositions.entrySet()) {
                int screenX = coupleColorEntry.getKey().getFirst();
                int screenY = coupleColorEntry.getKey().getSecond();
                context.fill(screenX, screenY, screenX + blocksizeSanitized, screenY + blocksizeSanitized, coupleColorEntry.getValue().getRGB() | 0xff000000);
            }

            for (ColoredRect displayRect : displayRects) {
                // Widening by one blocksize on the right and bottom gives an axis-aligned edge,
                // where x1 == x2 or y1 == y2, a visible thickness.
                context.fill(displayRect.x1, displayRect.y1, displayRect.x2 + blocksizeSanitized, displayRect.y2 + blocksizeSanitized, displayRect.color.getRGB() | 0xff000000);
            }
            long endTime = System.currentTimeMillis();
            // Prints the elapsed milliseconds to standard output on every frame that draws edges.
            System.out.println("Time rendered: " + (endTime - startTime));

        }
        catch (Throwable throwable) {
            // only throw once
            if (!hasThrown) {
                // The first failure is rethrown wrapped. Later ones stop that frame's drawing
                // part-way without any error.
                hasThrown = true;
                throw new RuntimeException("error rendering train overlay", throwable);
            }
        }
    }

    /**
     * Ignores Y, so a sloped run along one axis still counts as straight. For example, (0,64,0) to
     * (5,70,0) shares Z and is straight, while (0,64,0) to (3,64,3) is not.
     */
    private static boolean isNotStraight(TrackEdge edge) {
        Vec3i location1 = edge.node1.getLocation();
        Vec3i location2 = edge.node2.getLocation();
        return location1.getX() != location2.getX() && location1.getZ() != location2.getZ();
    }

    /**
     * Moves each channel 60% of the way toward the mean of the three. For example, (255,0,0) has a
     * mean of 85 and becomes (255-102, 0+51, 0+51) = (153,51,51).
     */
    private static Color desaturate(Color color) {
        float saturation = .6f;
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();

        // Calculate the luminance (average) of the RGB values
        int luminance = (red + green + blue) / 3;

        // Move each RGB component towards the luminance
        int dRed = luminance - red;
        int dGreen = luminance - green;
        int dBlue = luminance - blue;

        // Apply the saturation factor
        red += (int) (dRed * saturation);
        green += (int) (dGreen * saturation);
        blue += (int) (dBlue * saturation);

        return new Color(red, green, blue);
    }

    /**
     * Converts the GUI origin, and that origin plus the book's width and height, to world
     * coordinates. The Rect's Y values hold world Z, which is how isInBounds reads them.
     */
    private static Rect getBounds(AtlasScreen atlasScreen, Screen screen) {
        ComponentMixin component = (ComponentMixin) screen;
        try {
            int mapStartX = (int) Math.round(Math.floor(screenXToWorldX(atlasScreen, component.getGuiX())));
            int mapStartZ = (int) Math.round(Math.floor(screenYToWorldZ(atlasScreen, component.getGuiY())));

            int mapEndX = (int) Math.round(Math.floor(screenXToWorldX(atlasScreen, component.getGuiX() + getBookWidth(screen))));
            int mapEndZ = (int) Math.round(Math.floor(screenYToWorldZ(atlasScreen, component.getGuiY() + getBookHeight(screen))));
            return new Rect(mapStartX, mapStartZ, mapEndX, mapEndZ);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    /**
     * A graph with a null box is treated as off-map and is never drawn.
     */
    private static boolean isInBounds(Rect map, TrackGraphBounds bounds) {
        AABB tracks = bounds.box;
        if (tracks == null) {
            return false;
        }
        // Height spans every value, so only X and Z decide.
        return tracks.intersects(map.minX, -Double.MAX_VALUE, map.minY, map.maxX, Double.MAX_VALUE, map.maxY);
    }

    /**
     * MethodHandle.invoke returns the boxed result, which is unboxed here, and it can throw any
     * Throwable. A result of any type other than Double raises IllegalStateException.
     */
    static double worldXToScreenX(AtlasScreen screen, double x) throws Throwable {
        Object returnValue = worldXToScreenX.invoke(screen, x);
        if (returnValue instanceof Double d) {
            return d;
        }
        throw new IllegalStateException("gui transformation didn't return a double but was: " + returnValue.getClass());
    }

    public static double worldZToScreenY(AtlasScreen screen, double z) throws Throwable {
        Object returnValue = worldZToScreenY.invoke(screen, z);
        if (returnValue instanceof Double d) {
            return d;
        }
        throw new IllegalStateException("gui transformation didn't return a double but was: " + returnValue.getClass());
    }

    /**
     * The reverse conversions return Integer, so these two wrappers check for Integer instead of
     * Double.
     */
    public static int screenXToWorldX(AtlasScreen screen, double x) throws Throwable {
        Object returnValue = screenXToWorldX.invoke(screen, x);
        if (returnValue instanceof Integer i) {
            return i;
        }
        throw new IllegalStateException("gui transformation didn't return a int but was: " + returnValue.getClass());
    }

    public static int screenYToWorldZ(AtlasScreen screen, double y) throws Throwable {
        Object returnValue = screenYToWorldZ.invoke(screen, y);
        if (returnValue instanceof Integer i) {
            return i;
        }
        throw new IllegalStateException("gui transformation didn't return a int but was: " + returnValue.getClass());
    }

    /**
     * Requires the screen to implement AtlasScreenAccessor; otherwise the cast throws.
     */
    public static int getBookWidth(Screen screen) {
        return ((AtlasScreenAccessor) screen).getBookWidth();
    }

    public static int getBookHeight(Screen screen) {
        return ((AtlasScreenAccessor) screen).getBookHeight();
    }

    /**
     * Keeps the graph because edge.getPosition needs it to sample curved points, together with the
     * graph's desaturated colour.
     */
    public record ColoredEdge(TrackEdge edge, TrackGraph graph, Color color) {
    }

    /**
     * Coordinates are relative to the GUI origin, and x1 <= x2 and y1 <= y2 after the swaps. Note
     * the field order x1, x2, y1, y2.
     */
    public record ColoredRect(int x1, int x2, int y1, int y2, Color color) {
    }
}
