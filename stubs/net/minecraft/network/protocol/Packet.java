// Stand-in for Minecraft Packet: a message for a listener of type T (handed over in-process here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
