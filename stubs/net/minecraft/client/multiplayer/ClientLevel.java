// Stand-in for Minecraft ClientLevel: the client's copy of the server level, its block entities filled from update tags and packets.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    // Starts with the server level's blocks, and its block entities' update tags.
    public ClientLevel(ServerLevel serverLevel) {
        this.serverLevel = serverLevel;
        ListTag saved = serverLevel.saveBlocks();
        for (int i = 0; i < saved.size(); i++) {
            BlockPos pos = BlockPos.of(saved.getCompound(i).getLong("Pos"));
            setBlock(pos, serverLevel.getBlockState(pos), 3);
            BlockEntity be = serverLevel.getBlockEntity(pos);
            if (be != null) {
                CompoundTag tag = be.getUpdateTag(registryAccess());
                getBlockEntity(pos).handleUpdateTag(tag, registryAccess());
            }
        }
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    // The client's clock follows the server's (the time packets).
    @Override
    public long getGameTime() {
        return serverLevel.getGameTime();
    }

    public Collection<BlockEntity> getBlockEntities() {
        return blockEntities.values();
    }
}
