// Stand-in for Minecraft LocalPlayer: the client's own player, in the client level.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    // Tells the server the menu is closed, then closes it here.
    public void closeContainer() {
        Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayer(getUUID()).doCloseContainer();
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }
}
