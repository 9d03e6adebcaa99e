/*
 * Registers every javamode item. There is a BlockItem per machine block, generator schematics in
 * speed and energy lines of three tiers each, duplicator upgrades of three kinds (speed and fuel
 * up to tier 3, double up to tier 6), and two tools that stack to one. Three helpers build the
 * registry ids and suppliers, so names follow fixed patterns. Each supplier runs only when the
 * deferred register fires, after the blocks it reads are registered.
 */
package com.example.javamode.registration;

import com.example.javamode.DuplicatorUpgradeItem;
import com.example.javamode.RemoteControlItem;
import com.example.javamode.SchematicItem;
import com.example.javamode.WirelessTerminalItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "javamode");

    // Block items
    public static final DeferredHolder<Item, Item> FURNACE = blockItem("furnace", ModBlocks.FURNACE);
    public static final DeferredHolder<Item, Item> DUPLICATOR = blockItem("duplicator", ModBlocks.DUPLICATOR);
    public static final DeferredHolder<Item, Item> POWER_BANK = blockItem("power_bank", ModBlocks.POWER_BANK);

    // Generator upgrades: speed (slot 0) and energy storage (slot 1)
    public static final DeferredHolder<Item, Item> SCHEMATIC_SPEED_T1 = schematic(true, 1);
    public static final DeferredHolder<Item, Item> SCHEMATIC_SPEED_T2 = schematic(true, 2);
    public static final DeferredHolder<Item, Item> SCHEMATIC_SPEED_T3 = schematic(true, 3);
    /**
     * The boolean picks the line and the tier goes into both the id and the item; schematic(false,
     * 2) registers schematic_energy_t2 as a SchematicItem with speed false and tier 2.
     */
    public static final DeferredHolder<Item, Item> SCHEMATIC_ENERGY_T1 = schematic(false, 1);
    public static final DeferredHolder<Item, Item> SCHEMATIC_ENERGY_T2 = schematic(false, 2);
    public static final DeferredHolder<Item, Item> SCHEMATIC_ENERGY_T3 = schematic(false, 3);

    // Duplicator upgrades: speed (slot 0), fuel (slot 1), double (slot 2)
    public static final DeferredHolder<Item, Item> SPEED_UPGRADE_T1 = upgrade(DuplicatorUpgradeItem.Kind.SPEED, 1);
    public static final DeferredHolder<Item, Item> SPEED_UPGRADE_T2 = upgrade(DuplicatorUpgradeItem.Kind.SPEED, 2);
    public static final DeferredHolder<Item, Item> SPEED_UPGRADE_T3 = upgrade(DuplicatorUpgradeItem.Kind.SPEED, 3);
    public static final DeferredHolder<Item, Item> FUEL_UPGRADE_T1 = upgrade(DuplicatorUpgradeItem.Kind.FUEL, 1);
    public static final DeferredHolder<Item, Item> FUEL_UPGRADE_T2 = upgrade(DuplicatorUpgradeItem.Kind.FUEL, 2);
    public static final DeferredHolder<Item, Item> FUEL_UPGRADE_T3 = upgrade(DuplicatorUpgradeItem.Kind.FUEL, 3);
    /**
     * Double upgrades run to tier 6 while speed and fuel stop at 3. Registering the same kind and
     * tier twice would repeat an id, which the deferred register rejects.
     */
    public static final DeferredHolder<Item, Item> DOUBLE_UPGRADE_T1 = upgrade(DuplicatorUpgradeItem.Kind.DOUBLE, 1);
    public static final DeferredHolder<Item, Item> DOUBLE_UPGRADE_T2 = upgrade(DuplicatorUpgradeItem.Kind.DOUBLE, 2);
    public static final DeferredHolder<Item, Item> DOUBLE_UPGRADE_T3 = upgrade(DuplicatorUpgradeItem.Kind.DOUBLE, 3);
    public static final DeferredHolder<Item, Item> DOUBLE_UPGRADE_T4 = upgrade(DuplicatorUpgradeItem.Kind.DOUBLE, 4);
    public static final DeferredHolder<Item, Item> DOUBLE_UPGRADE_T5 = upgrade(DuplicatorUpgradeItem.Kind.DOUBLE, 5);
    public static final DeferredHolder<Item, Item> DOUBLE_UPGRADE_T6 = upgrade(DuplicatorUpgradeItem.Kind.DOUBLE, 6);

    /**
     * Both tools use stacksTo(1), so a stack of either holds exactly one item.
     */
    public static final DeferredHolder<Item, Item> WIRELESS_TERMINAL = ITEMS.register("wireless_terminal",
            () -> new WirelessTerminalItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> REMOTE_CONTROL = ITEMS.register("remote_control",
            () -> new RemoteControlItem(new Item.Properties().stacksTo(1)));

    /**
     * block.get() is called only inside the supplier, when the block is already registered. In the
     * three uses here the item id equals the block id, for example power_bank.
     */
    private static DeferredHolder<Item, Item> blockItem(String name, DeferredHolder<Block, Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    // schematic_speed_t1, schematic_energy_t1, ...
    private static DeferredHolder<Item, Item> schematic(boolean speed, int tier) {
        // For example, speed false and tier 3 concatenate to schematic_energy_t3.
        return ITEMS.register("schematic_" + (speed ? "speed" : "energy") + "_t" + tier,
                () -> new SchematicItem(new Item.Properties(), speed, tier));
    }

    // speed_upgrade_t1, fuel_upgrade_t1, double_upgrade_t1, ...
    private static DeferredHolder<Item, Item> upgrade(DuplicatorUpgradeItem.Kind kind, int tier) {
        // The enum constant's name is lower-cased and joined to the tier;
        // DuplicatorUpgradeItem.Kind.FUEL with tier 2 gives fuel_upgrade_t2.
        return ITEMS.register(kind.name().toLowerCase() + "_upgrade_t" + tier,
                () -> new DuplicatorUpgradeItem(new Item.Properties(), kind, tier));
    }
}
