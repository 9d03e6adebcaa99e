// Stand-in for Minecraft Connection: no real connection here (one JVM); only the parameter type of onDataPacket.
package net.minecraft.network;

public class Connection {
}
