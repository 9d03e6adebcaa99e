// Stand-in for Minecraft ItemEnchantments: enchantment levels of an item, saved as {"ns:id": level}.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = levels;
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    public Tag save() {
        CompoundTag tag = new CompoundTag();
        levels.forEach((h, level) -> tag.putInt(((Holder.Reference<Enchantment>) h).key().location().toString(), level));
        return tag;
    }

    public static ItemEnchantments load(Tag tag) {
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
        CompoundTag c = (CompoundTag) tag;
        for (String id : c.getAllKeys()) {
            ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id));
            // Ids are not checked against any registry, so unknown enchantments are kept, where
            // Minecraft's decoding rejects them.
            levels.put(new Holder.Reference<>(key, null), c.getInt(id));
        }
        return new ItemEnchantments(levels);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments e && e.levels.equals(levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments enchantments) {
            this.levels = new LinkedHashMap<>(enchantments.levels);
        }

        // level <= 0 removes the enchantment
        public void set(Holder<Enchantment> enchantment, int level) {
            // Levels above 255 are stored as given here; Minecraft caps them at 255.
            if (level <= 0) levels.remove(enchantment); else levels.put(enchantment, level);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(new LinkedHashMap<>(levels));
        }
    }
}
