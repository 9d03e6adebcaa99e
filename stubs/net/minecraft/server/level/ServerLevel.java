// Stand-in for Minecraft ServerLevel: the server's level; ticks block entities, mirrors changes to the connected client's level, saves its blocks.
package net.minecraft.server.level;

import java.util.ArrayList;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    // The connected client's copy of this level (set by Minecraft.connect), else null
    public ClientLevel mirror;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    // The block goes to the client too, its block entity with the update tag
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        super.setBlock(pos, state, flags);
        BlockEntity be = getBlockEntity(pos);
        if (mirror != null) {
            // The client's copy is changed by a direct call, unlike Minecraft, which sends block
            // update packets over the connection.
            mirror.setBlock(pos, state, flags);
            if (be != null) mirror.getBlockEntity(pos).handleUpdateTag(be.getUpdateTag(registryAccess()), registryAccess());
        }
        // This always returns true, unlike Minecraft, which returns false when the block was not
        // set or did not change.
        return true;
    }

    // The block entity's update packet goes to the client's copy
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = getBlockEntity(pos);
        if (mirror == null || be == null || !(be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)) return;
        BlockEntity clientBe = mirror.getBlockEntity(pos);
        if (clientBe != null) clientBe.onDataPacket(null, packet, registryAccess());
    }

    @SuppressWarnings("unchecked")
    public void tick() {
        gameTime++;
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = be.getBlockState();
            BlockEntityTicker<BlockEntity> ticker = ((EntityBlock) state.getBlock()).getTicker(this, state, (BlockEntityType<BlockEntity>) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    // The world file's blocks: position, block id, block entity data
    public ListTag saveBlocks() {
        // All blocks go into one list here, unlike Minecraft, which saves blocks and block
        // entities per chunk.
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Pos", pos.asLong());
            tag.putString("Block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            BlockEntity be = getBlockEntity(pos);
            if (be != null) tag.put("BlockEntity", be.saveWithId(registryAccess()));
            list.add(tag);
        });
        return list;
    }

    public void loadBlocks(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            BlockPos pos = BlockPos.of(tag.getLong("Pos"));
            setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Block"))).defaultBlockState(), 3);
            if (tag.contains("BlockEntity")) getBlockEntity(pos).loadWithComponents(tag.getCompound("BlockEntity"), registryAccess());
        }
    }
}
