// Stand-in for FML's loader and the game's start: loads the mods on the class path as NeoForge
// does, starts a server with one level (and on the client the game with an integrated server), and
// runs the server console.
package net.neoforged.fml.loading;

import com.atsuishio.superbwarfare.SbwStandIn;
import com.electronwill.nightconfig.core.Config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Launcher {
    public static final Map<String, ModContainer> MODS = new LinkedHashMap<>();

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        boolean client = List.of(args).contains("--client");
        MinecraftServer server = boot(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        System.out.println("Done! Type a command, or stop.");
        CommandSourceStack console = server.createCommandSourceStack(4, message -> System.out.println(ChatFormatting.stripFormatting(message.getString())));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) server.getCommands().performPrefixedCommand(console, line.trim());
            server.tickServer();
            if (client) Minecraft.getInstance().tick();
        }
        System.out.println("Stopping the server");
    }

    /**
     * Loads the mods and starts the server; on the client also the game, whose player joins the
     * integrated server. Fails when a mixin did not apply.
     */
    public static MinecraftServer boot(Dist dist) throws Exception {
        if (dist.isClient() != MixinAgent.isClient()) throw new IllegalStateException("The mixin agent runs for the other side");
        Blocks.AIR.toString();
        Items.AIR.toString();
        Minecraft minecraft = dist.isClient() ? new Minecraft(new User("Dev")) : null;
        for (Map.Entry<String, List<Class<?>>> mod : scanMods().entrySet()) {
            Language.getInstance().load(mod.getKey());
            ModContainer container = new ModContainer(mod.getKey(), BusBuilder.builder().build());
            MODS.put(mod.getKey(), container);
            for (Class<?> entry : mod.getValue()) {
                net.neoforged.fml.common.Mod annotation = entry.getAnnotation(net.neoforged.fml.common.Mod.class);
                if (List.of(annotation.dist()).contains(dist)) construct(entry, container, dist);
            }
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        postModBus(new RegisterPayloadHandlersEvent());
        if (minecraft != null) {
            postModBus(new RegisterKeyMappingsEvent(minecraft.options));
            postModBus(new RegisterGuiLayersEvent(minecraft.gui.layers));
            postModBus(new FMLClientSetupEvent());
        }
        MinecraftServer server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"));
        ServerLifecycleHooks.setCurrentServer(server);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, server.getWorldPath(new net.minecraft.world.level.storage.LevelResource("serverconfig")), FMLPaths.GAMEDIR.get().resolve("defaultconfigs"));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        SbwStandIn.dataListener().reload(new ResourceManager());
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        if (minecraft != null) {
            minecraft.setSingleplayerServer(server);
            minecraft.level = new ClientLevel();
            minecraft.player = new LocalPlayer(minecraft.level, minecraft.getUser().getName());
            minecraft.level.addFreshEntity(minecraft.player);
            ServerPlayer player = new ServerPlayer(server.overworld(), minecraft.getUser().getName());
            player.setUUID(minecraft.player.getUUID());
            server.addPlayer(player);
        }
        List<String> unapplied = MixinAgent.unapplied();
        if (!unapplied.isEmpty()) throw new IllegalStateException("Mixins did not apply: " + unapplied);
        return server;
    }

    private static void postModBus(Event event) {
        MODS.values().forEach(container -> container.getEventBus().post(event));
    }

    private static void construct(Class<?> entry, ModContainer container, Dist dist) throws Exception {
        // NeoForge fails unless a mod class has exactly one public constructor; this stub takes
        // the first entry of getConstructors(), whose order is unspecified, and does not check the
        // count.
        Constructor<?> constructor = entry.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            // Only parameters declared exactly as IEventBus, ModContainer or Dist are filled here,
            // so a constructor that asks for FMLModContainer throws, although NeoForge passes the
            // container for that type too.
            args[i] = type == IEventBus.class ? container.getEventBus() : type == ModContainer.class ? container : type == Dist.class ? dist : null;
            if (args[i] == null) throw new IllegalStateException("Cannot pass a " + type + " to " + entry);
        }
        constructor.newInstance(args);
    }

    /**
     * Each mod id of the metadata files, in dependency order, with the @Mod classes found next to
     * its metadata.
     */
    private static Map<String, List<Class<?>>> scanMods() throws Exception {
        Map<String, List<Class<?>>> mods = new LinkedHashMap<>();
        Map<String, List<String>> after = new LinkedHashMap<>();
        var urls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (urls.hasMoreElements()) {
            String url = urls.nextElement().toString();
            Config metadata;
            try (InputStream in = URI.create(url).toURL().openStream()) {
                metadata = new com.electronwill.nightconfig.toml.TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            Map<String, List<Class<?>>> found = modClasses(URI.create(url.substring(0, url.length() - "META-INF/neoforge.mods.toml".length())));
            for (Config mod : metadata.<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                mods.put(modId, found.getOrDefault(modId, List.of()));
                List<String> deps = new ArrayList<>();
                List<Config> dependencies = metadata.get(List.of("dependencies", modId));
                if (dependencies != null) {
                    for (Config dep : dependencies) {
                        // Only AFTER orderings are collected here, while NeoForge's sorter also
                        // honours BEFORE orderings.
                        if ("AFTER".equals(dep.get("ordering"))) deps.add(dep.get("modId"));
                    }
                }
                after.put(modId, deps);
            }
        }
        Map<String, List<Class<?>>> ordered = new LinkedHashMap<>();
        while (ordered.size() < mods.size()) {
            for (String modId : mods.keySet()) {
                // A dependency that no scanned mod provides counts as met here, so mods still
                // load; NeoForge reports a missing required dependency as a loading error instead.
                if (!ordered.containsKey(modId) && after.get(modId).stream().allMatch(d -> ordered.containsKey(d) || !mods.containsKey(d))) {
                    ordered.put(modId, mods.get(modId));
                }
            }
        }
        return ordered;
    }

    private static Map<String, List<Class<?>>> modClasses(URI root) throws Exception {
        Map<String, List<Class<?>>> found = new LinkedHashMap<>();
        boolean jar = root.getScheme().equals("jar");
        try (FileSystem fs = jar ? FileSystems.newFileSystem(root, Collections.emptyMap()) : null;
             Stream<Path> files = Files.walk(jar ? fs.getPath("/") : Path.of(root))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.toString().endsWith(".class")) continue;
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations == null) continue;
                for (AnnotationNode annotation : node.visibleAnnotations) {
                    if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;")) {
                        String modId = (String) annotation.values.get(annotation.values.indexOf("value") + 1);
                        found.computeIfAbsent(modId, id -> new ArrayList<>()).add(Class.forName(node.name.replace('/', '.')));
                    }
                }
            }
        }
        return found;
    }
}
