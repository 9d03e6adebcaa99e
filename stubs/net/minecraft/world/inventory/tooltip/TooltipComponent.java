// Stand-in for Minecraft TooltipComponent: an image shown in an item tooltip (none here).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
