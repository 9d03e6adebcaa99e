// Stand-in for Minecraft RecipeType: a kind of recipe (the mod passes null to getBurnTime).
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
}
