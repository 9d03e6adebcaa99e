/*
 * Registers the mod's five menu types in the menu registry under the "javamode" namespace through
 * a deferred register, so each type is built only when that registry is filled. Each type comes
 * from IMenuTypeExtension.create, whose factory also receives the extra buffer sent when a menu is
 * opened. That lets each menu constructor read opening data on the client. MENUS has to be
 * registered on the mod event bus before any of these holders resolve.
 */
package com.example.javamode.registration;

import com.example.javamode.DuplicatorMenu;
import com.example.javamode.DuplicatorUpgradeMenu;
import com.example.javamode.GeneratorMenu;
import com.example.javamode.UpgradeMenu;
import com.example.javamode.WirelessTerminalMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "javamode");

    /**
     * The constructor reference only compiles if the menu class has a constructor taking a
     * container id, the player inventory and the extra-data buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GeneratorMenu>> GENERATOR_MENU =
            MENUS.register("generator", () -> IMenuTypeExtension.create(GeneratorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<UpgradeMenu>> UPGRADE_MENU =
            MENUS.register("upgrade", () -> IMenuTypeExtension.create(UpgradeMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<DuplicatorMenu>> DUPLICATOR_MENU =
            MENUS.register("duplicator", () -> IMenuTypeExtension.create(DuplicatorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<DuplicatorUpgradeMenu>> DUPLICATOR_UPGRADE_MENU =
            MENUS.register("duplicator_upgrade", () -> IMenuTypeExtension.create(DuplicatorUpgradeMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<WirelessTerminalMenu>> WIRELESS_TERMINAL_MENU =
            MENUS.register("wireless_terminal", () -> IMenuTypeExtension.create(WirelessTerminalMenu::new));
}
