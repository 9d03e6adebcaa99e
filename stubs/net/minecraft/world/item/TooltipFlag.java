// Stand-in for Minecraft TooltipFlag: normal or advanced tooltips.
package net.minecraft.world.item;

public interface TooltipFlag {
    record Default(boolean advanced) implements TooltipFlag {
        public static final Default NORMAL = new Default(false);
    }
}
