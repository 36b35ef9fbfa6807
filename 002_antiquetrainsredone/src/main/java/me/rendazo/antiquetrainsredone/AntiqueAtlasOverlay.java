/*
 * Draws Create train track networks over the Antique Atlas map screen on the client. When an atlas
 * screen opens, a track toggle button is added through the accessor, and render draws nothing
 * unless showTracks is set. It samples points along each track edge of the current dimension,
 * keyed by rounded world X and Z. It then maps them to screen space through method handles on
 * AtlasScreen's private coordinate transforms and fills an outline square and then a colored
 * square per point. The same transforms turn the book's corners into world bounds, so networks
 * wholly outside the view are skipped.
 */
package me.rendazo.antiquetrainsredone;

import com.simibubi.create.CreateClient;
import com.simibubi.create.content.trains.graph.TrackGraphBounds;

import folk.sisby.antique_atlas.gui.AtlasScreen;
import folk.sisby.antique_atlas.util.Rect;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;

import me.rendazo.antiquetrainsredone.mixins.ComponentMixin;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(Dist.CLIENT)
public class AntiqueAtlasOverlay {
    @SubscribeEvent
    public static void onOpen(ScreenEvent.Opening open) {
        // Only screens implementing AtlasScreenAccessor get the button, and it is added each time
        // such a screen opens.
        if (open.getNewScreen() instanceof AtlasScreenAccessor atlasScreen) {
            atlasScreen.addTrackButtonChild();
        }
    }

    public static final ResourceLocation ICON_SHOW_TRACKS = ResourceLocation.fromNamespaceAndPath("antiquetrainsredone", "textures/gui/show_tracks.png");
    public static final ResourceLocation ICON_HIDE_TRACKS = ResourceLocation.fromNamespaceAndPath("antiquetrainsredone", "textures/gui/hide_tracks.png");
    public static Object SHOW_TRACKS_BUTTON = null;
    /**
     * Static, so the choice is shared by every atlas screen and kept when the screen is reopened.
     * It is false at first, so tracks stay hidden until toggled.
     */
    public static boolean showTracks = false;
    /**
     * Resolved at class initialization, so if any lookup fails the class itself fails to load.
     */
    private static final MethodHandle worldXToScreenX = createMethodHandle("worldXToScreenX");
    private static final MethodHandle worldZToScreenY = createMethodHandle("worldZToScreenY");
    private static final MethodHandle screenXToWorldX = createMethodHandle("screenXToWorldX");
    private static final MethodHandle screenYToWorldZ = createMethodHandle("screenYToWorldZ");

    /**
     * Finds a declared method on AtlasScreen that takes one double and makes it accessible.
     * Unreflecting it yields a handle taking (AtlasScreen, double). Lookup failures are rethrown
     * unchecked.
     */
    private static MethodHandle createMethodHandle(String methodName) {
        try {
            var method = AtlasScreen.class.getDeclaredMethod(methodName, double.class);
            method.setAccessible(true);
            return MethodHandles.lookup().unreflect(method);
        } catch (IllegalAccessException | NoSuchMethodException e) {
            throw new RuntimeException("antique atlas has changed", e);
        }
    }

    /**
     * Set after the first failure in the drawing section; later failures there are swallowed, so a
     * broken overlay reports once instead of on every frame.
     */
    private static boolean hasThrown = false;
    public static void render(GuiGraphics context, AtlasScreen atlasScreen){
        if (!showTracks) return;

        var screen = Screen.class.cast(atlasScreen);

        var component = (ComponentMixin) screen;
        var atlasScreenAccessor = (AtlasScreenAccessor) screen;

        var railwayManager = CreateClient.RAILWAYS;
        // Keyed by rounded world X and Z, so points from overlapping edges or networks merge and
        // the last color written wins.
        var positions = new HashMap<Couple<Integer>, Color>();

        var mapBounds = getBounds(atlasScreen, screen);

        for (var graph : railwayManager.trackNetworks.values()) {
            var color = graph.color;
            color = desaturate(color);
            var bounds = graph.getBounds(Minecraft.getInstance().level);
            // Networks whose box misses the map rectangle, or that have no box, cost no node
            // walking.
            if (!isInBounds(mapBounds, bounds)) {
                continue;
            }
            var nodes = graph.getNodes();
            for (var nodeLocation : nodes) {
                if (!nodeLocation.getDimension().location().equals(Minecraft.getInstance().level.dimension().location())) {
                    continue;
                }

                var node = graph.locateNode(nodeLocation);
                var connections = graph.getConnectionsFrom(node).values();
                for (var connection : connections) {
                    // deduplicate edges (only walk each one from the node with the lower hashcode)
                    if (connection.node1.hashCode() > connection.node2.hashCode()) {
                        continue;
                    }
                    // Both ends must be in the player's current dimension; an edge with either end
                    // elsewhere is dropped.
                    if (!connection.node1.getLocation().getDimension().location().equals(Minecraft.getInstance().level.dimension().location()) ||
                            !connection.node2.getLocation().getDimension().location().equals(Minecraft.getInstance().level.dimension().location())) {
                        continue;
                    }

                    // Step is a fraction from 0 to 1 along the edge, advanced by 0.5/numSteps,
                    // giving about two samples per map pixel. Example: length 10 blocks at 2
                    // pixels per block gives numSteps 20, an increment of 0.025 and about 41
                    // samples. If numSteps is 0 the increment is infinite and only the start point
                    // is sampled.
                    var numSteps = connection.getLength() * atlasScreenAccessor.getPixelsPerBlockTrain();
                    for (double step = 0; step <= 1; step += 0.5 / numSteps) {
                        var position = connection.getPosition(graph, step);
                        positions.put(Couple.create((int) Math.round(position.x), (int) Math.round(position.z)), color);
                    }
                }
            }
        }
        // With no points there is nothing to draw, and the reflective transforms are never
        // invoked.
        if (positions.isEmpty()) {
            return;
        }

        try {

            // MIN_VALUE marks the block size as not yet measured.
            var blockSize = Integer.MIN_VALUE;
            var displayPositions = new HashMap<Couple<Integer>, Color>();
            for (var coupleColorEntry : positions.entrySet()) {

                var screenX = (int) worldXToScreenX(atlasScreen, coupleColorEntry.getKey().getFirst());
                var screenZ = (int) worldZToScreenY(atlasScreen, coupleColorEntry.getKey().getSecond());

                // infer block size by translating a unit, then just set it
                if (blockSize == Integer.MIN_VALUE) {
                    var screenX2 = (int) worldXToScreenX(atlasScreen, coupleColorEntry.getKey().getFirst() + 1);
                    blockSize = screenX2 - screenX;
                    if (blockSize <= 0) {
                        blockSize = 1;
                    }
                }

                // Converts absolute screen coordinates to ones relative to the GUI origin reported
                // by the mixin.
                screenX = screenX - component.getGuiX();
                screenZ = screenZ - component.getGuiY();

                // Several world points can land on one screen cell and collapse here. All outlines
                // are drawn in this loop, before any colored square in the next, so an outline
                // never covers a neighbor's color. Each outline spans three block sizes, from one
                // block before the point to two after.
                displayPositions.put(Couple.create(screenX, screenZ), coupleColorEntry.getValue());
                // brown outline behind each track point
                context.fill(screenX - blockSize, screenZ - blockSize,
                        screenX + 2 * blockSize, screenZ + 2 * blockSize,
                        -10406615);
            }
            for (var coupleColorEntry : displayPositions.entrySet()){
                var screenX = coupleColorEntry.getKey().getFirst();
                var screenZ = coupleColorEntry.getKey().getSecond();
                // ORing in 0xFF << 24 forces the alpha byte to fully opaque.
                context.fill(screenX, screenZ, screenX + blockSize, screenZ+blockSize, coupleColorEntry.getValue().getRGB() | 0xFF << 24);
            }
        } catch (Throwable throwable){
            // Only the first failure is rethrown. Failures in getBounds happen before this try and
            // are not caught by it.
            if (!hasThrown) {
                hasThrown = true;
                throw new RuntimeException("error rendering train overlay", throwable);
            }
        }
    }

    /**
     * Moves each channel 60% of the way toward the mean of the three. Example: (200, 100, 0) has
     * mean 100 and becomes (140, 100, 60). Results lie between the channel and the mean, so they
     * stay within 0 to 255.
     */
    private static Color desaturate(Color color) {
        float saturation = 0.6f;
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        int intensity = (red + green + blue) / 3;

        int dRed = (intensity - red);
        int dGreen = (intensity - green);
        int dBlue = (intensity - blue);

        int newRed = red + (int)(dRed * saturation);
        int newGreen = green + (int)(dGreen * saturation);
        int newBlue = blue + (int)(dBlue * saturation);

        return new Color(newRed, newGreen, newBlue);    }

    /**
     * Maps the book's top-left and bottom-right screen corners to world coordinates. The
     * rectangle's Y fields hold world Z, as isInBounds expects. Failures are rethrown unchecked.
     */
    private static Rect getBounds(AtlasScreen atlasScreen, Screen screen) {
        var component = (ComponentMixin) screen;
        try {
            var mapStartX = (int) Math.round(Math.floor(screenXToWorldX(atlasScreen, component.getGuiX())));
            var mapStartZ = (int) Math.round(Math.floor(screenYToWorldZ(atlasScreen, component.getGuiY())));
            var mapEndX = (int) Math.round(Math.floor(screenXToWorldX(atlasScreen, component.getGuiX() + getBookWidth(screen))));
            var mapEndZ = (int) Math.round(Math.floor(screenYToWorldZ(atlasScreen, component.getGuiY() + getBookHeight(screen))));
            return new Rect(mapStartX, mapStartZ, mapEndX, mapEndZ);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    /**
     * A null box counts as outside, so that network is skipped.
     */
    private static boolean isInBounds(Rect map, TrackGraphBounds bounds) {
        var tracks = bounds.box;
        if (tracks == null) {
            return false;
        }
        // Only X and Z are compared with the map; height spans every value.
        return tracks.intersects(map.minX, -Double.MAX_VALUE, map.minY, map.maxX, Double.MAX_VALUE, map.maxY);
    }

    /**
     * The handle's result arrives boxed, so the Double check unwraps it; any other type raises
     * IllegalStateException.
     */
    static double worldXToScreenX(AtlasScreen screen, double x) throws Throwable{
        var returnValue = worldXToScreenX.invoke(screen, x);
        if (returnValue instanceof Double d) {
            return d;
        } else {
            throw new IllegalStateException("gui transformation didn't return a double but was: "+returnValue.getClass());
        }

    }

    public static double worldZToScreenY(AtlasScreen screen, double z) throws Throwable {
        var returnValue = worldZToScreenY.invoke(screen, z);
        if (returnValue instanceof Double d) {
            return d;
        } else {
            throw new IllegalStateException("gui transformation didn't return a double but was: "+returnValue.getClass());
        }

    }

    /**
     * Screen-to-world transforms are expected to return Integer, unlike the world-to-screen ones.
     */
    public static int screenXToWorldX(AtlasScreen screen, double x) throws Throwable {
        var returnValue = screenXToWorldX.invoke(screen, x);
        if (returnValue instanceof Integer i) {
            return i;
        } else {
            throw new IllegalStateException("gui transformation didn't return a int but was: "+returnValue.getClass());
        }
    }

    public static int screenYToWorldZ(AtlasScreen screen, double z) throws Throwable {
        var returnValue = screenYToWorldZ.invoke(screen, z);
        if (returnValue instanceof Integer i) {
            return i;
        } else {
            throw new IllegalStateException("gui transformation didn't return a int but was: "+returnValue.getClass());
        }
    }

    /**
     * Used by getBounds to find the far corner of the map area.
     */
    public static int getBookWidth(Screen screen) {
        return ((AtlasScreenAccessor)screen).getBookWidth();
    }
    public static int getBookHeight(Screen screen) {
        return ((AtlasScreenAccessor)screen).getBookHeight();
    }
}
