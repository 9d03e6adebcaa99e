/*
 * Client-side renderer that floats one item at half size above each duplicator. The block entity
 * supplies the stack on every frame, and an empty stack draws nothing.
 */
package com.example.javamode;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

// Shows the item being researched, else the duplication target, above the block
public class DuplicatorRenderer implements BlockEntityRenderer<DuplicatorBlockEntity> {
    public DuplicatorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(DuplicatorBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // An empty research item falls back to the duplication target, so the research item wins
        // whenever both are set.
        ItemStack stack = be.getActiveResearchItem().isEmpty() ? be.getDuplicationTarget() : be.getActiveResearchItem();
        if (stack.isEmpty()) return;
        poseStack.pushPose();
        // The pose starts at the block's corner, so this centers the item horizontally and lifts
        // it a quarter block above the top face.
        poseStack.translate(0.5, 1.25, 0.5);
        poseStack.scale(0.5f, 0.5f, 0.5f);
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.GROUND, packedLight, packedOverlay,
                poseStack, bufferSource, be.getLevel(), 0);
        poseStack.popPose();
    }
}
