// Stand-in for Minecraft PlayerList: the online players, joined by name, with their saved inventories.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    // Inventories by UUID, as saved in the world file
    private CompoundTag saved = new CompoundTag();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    // A player logs in at the spawn point with the inventory saved for its UUID
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        player.setPos(0.5, 64, 0.5);
        String key = player.getUUID().toString();
        if (saved.contains(key)) player.getInventory().load(saved.getList(key, 10));
        players.add(player);
        server.overworld().addFreshEntity(player);
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getName().getString().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public CompoundTag savePlayers() {
        for (ServerPlayer player : players) saved.put(player.getUUID().toString(), player.getInventory().save(new ListTag()));
        return saved;
    }

    public void loadPlayers(CompoundTag tag) {
        saved = tag;
    }
}
