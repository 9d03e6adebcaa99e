// Stand-in for the FML loader and the game's start: loads the mods, starts a server on a world, joins players, connects the client.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;

public class GameLauncher {
    private record ModInfo(String getModId, String getDisplayName) implements IModInfo {
    }

    private static final Pattern TOML_KEY = Pattern.compile("^\\s*(modId|displayName)\\s*=\\s*\"([^\"]*)\"", Pattern.MULTILINE);
    private static IEventBus modBus;

    public final MinecraftServer server;
    public final Minecraft client;

    private GameLauncher(Path worldDir, String... playerNames) {
        server = new MinecraftServer(worldDir);
        List<ServerPlayer> players = new ArrayList<>();
        for (String name : playerNames) {
            players.add(server.getPlayerList().join(name));
        }
        client = Minecraft.getInstance();
        client.connect(server, players.get(0));
    }

    public static GameLauncher start(Path worldDir, String... playerNames) {
        if (modBus == null) {
            try {
                loadMods();
            } catch (Exception e) {
                throw new IllegalStateException("Loading the mods failed", e);
            }
        }
        return new GameLauncher(worldDir, playerNames);
    }

    // Once per JVM, as FML does: mods.toml -> ModList, @Mod classes, @EventBusSubscriber classes, registry and setup events.
    private static void loadMods() throws Exception {
        ModList.get().add(new ModContainer(new ModInfo("minecraft", "Minecraft")));
        // FML gives each mod container its own mod event bus; here every @Mod constructor and
        // MOD-bus subscriber shares this one bus.
        modBus = BusBuilder.builder().build();
        List<Class<?>> classes = new ArrayList<>();
        for (URL url : Collections.list(GameLauncher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            URI uri = url.toURI();
            Path toml = "jar".equals(uri.getScheme()) ? FileSystems.newFileSystem(uri, Map.of()).getPath("/META-INF/neoforge.mods.toml") : Path.of(uri);
            Matcher m = TOML_KEY.matcher(Files.readString(toml));
            String modId = null, displayName = null;
            while (m.find()) {
                if (m.group(1).equals("modId") && modId == null) modId = m.group(2);
                if (m.group(1).equals("displayName") && displayName == null) displayName = m.group(2);
            }
            // Only the first modId in the file is kept, while FML reads every [[mods]] entry of
            // the TOML.
            ModList.get().add(new ModContainer(new ModInfo(modId, displayName == null ? modId : displayName)));
            classes.addAll(modClasses(toml.getParent().getParent()));
        }
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) construct(c, ModList.get().getModContainerById(c.getAnnotation(Mod.class).value()).orElseThrow());
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            // The subscriber's Dist and modid values are ignored here, so client-only subscribers
            // register too; FML skips those whose value() leaves out the running side.
            if (sub != null) (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        // Only these four registries get a RegisterEvent, in this order, where NeoForge fires one
        // for every registry.
        modBus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.MENU, BuiltInRegistries.MENU));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    // The mod's own classes under a class path root (the stand-in's packages left out).
    private static List<Class<?>> modClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(n -> n.endsWith(".class") && !n.contains("-") && !n.matches("(net/minecraft|net/neoforged|com/mojang)/.*"))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).sorted().toList();
        }
        for (String name : names) {
            classes.add(Class.forName(name, false, GameLauncher.class.getClassLoader()));
        }
        return classes;
    }

    // The @Mod constructor may take the mod bus, the mod's container and the side.
    private static void construct(Class<?> modClass, ModContainer container) throws Exception {
        // FML requires exactly one public constructor, but this takes whichever comes first.
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = ctor.getParameterTypes()[i];
            // Any other parameter type gets Dist.CLIENT, so the mod always sees the client side;
            // FML rejects unsupported parameter types.
            args[i] = type == IEventBus.class ? modBus : type == ModContainer.class ? container : Dist.CLIENT;
        }
        ctor.newInstance(args);
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
        }
    }

    public void stop() {
        server.saveAll();
        client.disconnect();
    }

    public static void main(String[] args) throws InterruptedException {
        GameLauncher game = start(Path.of(args.length > 0 ? args[0] : "run/world"), "Dev");
        print("Mods", ModList.get().getMods());
        print("Blocks", BuiltInRegistries.BLOCK.keySet());
        print("Items", BuiltInRegistries.ITEM.keySet());
        print("Block entities", BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet());
        print("Menus", BuiltInRegistries.MENU.keySet());
        print("Screens", MenuScreens.getScreens().keySet().stream().map(BuiltInRegistries.MENU::getKey).toList());
        print("Renderers", BlockEntityRenderers.getProviders().keySet().stream().map(BuiltInRegistries.BLOCK_ENTITY_TYPE::getKey).toList());
        for (BlockCapability<?, ?> cap : List.of(Capabilities.EnergyStorage.BLOCK, Capabilities.ItemHandler.BLOCK)) {
            print("Capability " + cap.name(), cap.providers().keySet().stream().map(BuiltInRegistries.BLOCK_ENTITY_TYPE::getKey).toList());
        }
        print("Payloads", PayloadRegistrar.toServer().keySet());
        print("Commands", game.server.getCommands().getDispatcher().getRoot().getChildren().stream().map(c -> c.getName()).toList());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            synchronized (game) {
                game.stop();
            }
        }));
        while (true) {
            long start = System.nanoTime();
            synchronized (game) {
                game.tick(1);
            }
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
    }

    private static void print(String what, Collection<?> entries) {
        System.out.println(what + " (" + entries.size() + "): " + entries);
    }
}
