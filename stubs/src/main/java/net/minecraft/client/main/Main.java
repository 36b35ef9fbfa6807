// Stand-in for the game client and its mod loader, not the real game. Run with the Mixin agent,
// it loads the mods on the class path as the loader would, then runs the commands of a file (or of
// standard input), one a line, and prints what each did:
//   level <dimension> | atlas <centreX> <centreZ> <pixelsPerBlock> | network <r> <g> <b>
//   track <dimension> x1 y1 z1 x2 y2 z2 | open atlas | open <screen> | click <x> <y> | render <file.png>
package net.minecraft.client.main;

import com.simibubi.create.CreateClient;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;

import folk.sisby.antique_atlas.gui.AtlasScreen;
import folk.sisby.antique_atlas.gui.BookmarkButton;
import folk.sisby.antique_atlas.util.Rect;

import host.ModsToml;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class Main {
    private final Minecraft minecraft = Minecraft.getInstance();
    private TrackGraph network;
    private double mapX;
    private double mapZ;
    private double pixelsPerBlock = 1;

    /**
     * Unlike Minecraft's own Main, which parses launch options and starts the game, this stub
     * loads the mods itself and then runs text commands from the file named by its first argument,
     * or from standard input when no argument is given.
     */
    public static void main(String[] args) throws Exception {
        loadMods();
        Main client = new Main();
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0])) : new BufferedReader(new InputStreamReader(System.in))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String command = line.strip();
                if (!command.isEmpty() && !command.startsWith("#")) {
                    System.out.println("> " + command);
                    client.run(command.split("\\s+"));
                }
            }
        }
    }

    /**
     * The loader's part. The classes beside each META-INF/neoforge.mods.toml are read with ASM, so
     * that none is loaded before it is needed; each @Mod class is constructed, and each
     * @EventBusSubscriber class for the client is registered on the game bus.
     */
    public static void loadMods() throws Exception {
        for (URL url : Collections.list(ClassLoader.getSystemResources(ModsToml.PATH))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystems.newFileSystem(uri, Map.of());
            }
            try (Stream<Path> files = Files.walk(Path.of(uri).getParent().getParent())) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                    String name = node.name.replace('/', '.');
                    for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                        if (annotation.desc.equals(Type.getDescriptor(Mod.class))) {
                            IEventBus modBus = BusBuilder.builder().build();
                            // Only a public constructor taking exactly an IEventBus and a
                            // ModContainer is looked up, while NeoForge's loader also accepts
                            // other constructor shapes. Each mod gets a fresh bus of its own, and
                            // the mod id is read from the annotation's values list, whose second
                            // entry holds the value of its only element.
                            Class.forName(name).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer((String) annotation.values.get(1)));
                        } else if (annotation.desc.equals(Type.getDescriptor(EventBusSubscriber.class)) && onClient(annotation)) {
                            NeoForge.EVENT_BUS.register(Class.forName(name));
                        }
                    }
                }
            }
        }
    }

    /** Without a value, a subscriber is on both sides. */
    @SuppressWarnings("unchecked")
    private static boolean onClient(AnnotationNode subscriber) {
        if (subscriber.values == null) {
            return true;
        }
        List<String[]> sides = (List<String[]>) subscriber.values.get(subscriber.values.indexOf("value") + 1);
        return sides.stream().anyMatch(side -> side[1].equals(Dist.CLIENT.name()));
    }

    private void run(String[] words) throws Exception {
        switch (words[0]) {
            case "level" -> {
                minecraft.level = new Level(dimension(words[1]));
                System.out.println("  the player is in " + words[1]);
            }
            case "atlas" -> {
                mapX = Double.parseDouble(words[1]);
                mapZ = Double.parseDouble(words[2]);
                pixelsPerBlock = Double.parseDouble(words[3]);
                System.out.println("  the atlas shows " + mapX + ", " + mapZ + " at its centre, " + pixelsPerBlock + " pixels a block");
            }
            case "network" -> {
                network = new TrackGraph(new Color(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                CreateClient.RAILWAYS.trackNetworks.put(UUID.randomUUID(), network);
                System.out.println("  network " + CreateClient.RAILWAYS.trackNetworks.size() + " started");
            }
            case "track" -> {
                network.connect(location(words, 2), location(words, 5));
                System.out.println("  edge added to network " + CreateClient.RAILWAYS.trackNetworks.size());
            }
            case "open" -> {
                minecraft.setScreen(words[1].equals("atlas") ? new AtlasScreen(mapX, mapZ, pixelsPerBlock) : new Screen(Component.translatable(words[1])));
                printButtons(rect -> true);
            }
            case "click" -> {
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                System.out.println(minecraft.screen.mouseClicked(x, y, 0) ? "  clicked" : "  nothing to click there");
                printButtons(rect -> rect.contains(x, y));
            }
            case "render" -> {
                GuiGraphics graphics = new GuiGraphics(minecraft.screen.width, minecraft.screen.height);
                minecraft.screen.render(graphics, 0, 0, 0);
                File file = new File(words[1]);
                file.getAbsoluteFile().getParentFile().mkdirs();
                ImageIO.write(graphics.image, "png", file);
                System.out.println("  wrote " + file);
            }
            default -> throw new IllegalArgumentException("unknown command: " + words[0]);
        }
    }

    private static ResourceKey<Level> dimension(String name) {
        return new ResourceKey<>(ResourceLocation.parse(name));
    }

    private static TrackNodeLocation location(String[] words, int first) {
        return new TrackNodeLocation(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]), dimension(words[1]));
    }

    private void printButtons(Predicate<Rect> shown) {
        int printed = 0;
        if (minecraft.screen instanceof folk.sisby.antique_atlas.gui.core.Component screen) {
            Rect book = screen.getRect();
            for (folk.sisby.antique_atlas.gui.core.Component child : screen.getChildren()) {
                Rect rect = child.getRect();
                if (child instanceof BookmarkButton button && shown.test(rect)) {
                    System.out.printf("  button \"%s\", icon %s, at (%d, %d)-(%d, %d), (%d, %d) from the book's corner%n", button.getTitle().getString(), button.getIconTexture(),
                            rect.minX, rect.minY, rect.maxX, rect.maxY, rect.minX - book.minX, rect.minY - book.minY);
                    printed++;
                }
            }
        }
        if (printed == 0) {
            System.out.println("  no button");
        }
    }
}
