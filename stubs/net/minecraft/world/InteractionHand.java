// Stand-in for Minecraft InteractionHand: main hand or off hand.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
