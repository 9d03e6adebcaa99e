// Stand-in for Minecraft LevelAccessor: the type LevelEvent hands out (a Level here).
package net.minecraft.world.level;

public interface LevelAccessor {
}
