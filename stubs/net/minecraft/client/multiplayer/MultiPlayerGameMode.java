// Stand-in for Minecraft MultiPlayerGameMode: menu clicks predicted on the client and carried out on the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private ServerPlayer serverPlayer() {
        return minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    // The server's menu with this id, if the player still has it open and may use it.
    private AbstractContainerMenu serverMenu(ServerPlayer player, int containerId) {
        AbstractContainerMenu menu = player.containerMenu;
        return menu != null && menu.containerId == containerId && menu.stillValid(player) ? menu : null;
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) {
            return;
        }
        menu.clicked(slotId, mouseButton, clickType, player);
        // The server's menu is clicked directly in the same call here; Minecraft sends a click
        // packet, and the server sets right a wrong prediction later.
        ServerPlayer sp = serverPlayer();
        AbstractContainerMenu server = serverMenu(sp, containerId);
        if (server == null) {
            return;
        }
        server.clicked(slotId, mouseButton, clickType, sp);
        server.broadcastChanges();
        // A wrong prediction is put right with the full state.
        boolean mismatch = !ItemStack.matches(menu.getCarried(), server.getCarried());
        for (int i = 0; i < server.slots.size(); i++) {
            mismatch |= !ItemStack.matches(menu.getSlot(i).getItem(), server.getSlot(i).getItem());
        }
        if (mismatch) {
            server.broadcastFullState();
        }
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = serverPlayer();
        AbstractContainerMenu server = serverMenu(sp, containerId);
        if (server != null && server.clickMenuButton(sp, buttonId)) {
            server.broadcastChanges();
        }
    }
}
