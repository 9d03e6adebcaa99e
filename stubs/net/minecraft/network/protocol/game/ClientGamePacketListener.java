// Stand-in for Minecraft ClientGamePacketListener: the client side's packet listener type.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
