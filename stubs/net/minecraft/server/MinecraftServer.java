// Stand-in for Minecraft MinecraftServer: one overworld in a world folder, its players and commands, ticks and saves.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();

    // Opens the world folder (loading <world>/level.snbt if saved) and builds the commands
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        try {
            Files.createDirectories(worldDir);
            Path file = levelFile();
            if (Files.exists(file)) {
                // The whole world is read from one SNBT text file, unlike Minecraft, which keeps
                // level.dat in binary NBT and blocks in region files.
                CompoundTag tag = TagParser.parseTag(Files.readString(file));
                overworld.loadBlocks(tag.getList("Blocks", 10));
                playerList.loadPlayers(tag.getCompound("Players"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException("Corrupt " + levelFile(), e);
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    private Path levelFile() {
        return worldDir.resolve("level.snbt");
    }

    public String getMotd() {
        // The world folder's name stands in for the message of the day, unlike Minecraft, which
        // returns the configured MOTD.
        return worldDir.getFileName().toString();
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RegistryAccess registryAccess() {
        return overworld.registryAccess();
    }

    // One game tick: block entities, players (inventories, open menus), then LevelTickEvent.Post
    public void tickServer() {
        overworld.tick();
        for (ServerPlayer player : playerList.getPlayers()) player.tick();
        // Only the Post event is posted here, whereas NeoForge also posts LevelTickEvent.Pre
        // before each level ticks.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(overworld));
    }

    public void saveAll() {
        NeoForge.EVENT_BUS.post(new LevelEvent.Save(overworld));
        CompoundTag tag = new CompoundTag();
        tag.put("Blocks", overworld.saveBlocks());
        tag.put("Players", playerList.savePlayers());
        try {
            Files.writeString(levelFile(), tag.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
