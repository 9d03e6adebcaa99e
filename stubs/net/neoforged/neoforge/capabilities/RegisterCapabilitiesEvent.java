// Stand-in for NeoForge RegisterCapabilitiesEvent: mod bus event where block entity types get their capabilities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public class RegisterCapabilitiesEvent extends Event {
    // NeoForge's own registrations: vanilla chests and furnaces are item handlers.
    public RegisterCapabilitiesEvent() {
        registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (be, side) -> new InvWrapper(be));
        registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.FURNACE, (be, side) -> new InvWrapper(be));
    }

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        capability.register(type, provider);
    }
}
