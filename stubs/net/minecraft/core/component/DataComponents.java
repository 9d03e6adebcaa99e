// Stand-in for Minecraft DataComponents: the item components the mod uses.
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    /**
     * Only four component types here, each saved through a pair of functions; Minecraft registers
     * many more and encodes them with codecs.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA =
            register("custom_data", CustomData::copyTag, t -> CustomData.of((CompoundTag) t));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS =
            register("enchantments", ItemEnchantments::save, ItemEnchantments::load);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS =
            register("stored_enchantments", ItemEnchantments::save, ItemEnchantments::load);
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA =
            register("block_entity_data", CustomData::copyTag, t -> CustomData.of((CompoundTag) t));

    private static <T> DataComponentType<T> register(String name, Function<T, Tag> save, Function<Tag, T> load) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.withDefaultNamespace(name), new DataComponentType<>(save, load));
    }

    // Called by BuiltInRegistries so that the types exist before any lookup by id.
    public static DataComponentType<?> bootstrap(Registry<DataComponentType<?>> registry) {
        return CUSTOM_DATA;
    }
}
