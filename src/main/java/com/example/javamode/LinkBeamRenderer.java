package com.example.javamode;

import com.example.javamode.registration.ModEvents;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

// Shared by the generator and power bank renderers: an energy beam to each linked block
abstract class LinkBeamRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    private final Function<T, List<BlockPos>> links;

    protected LinkBeamRenderer(Function<T, List<BlockPos>> links) {
        this.links = links;
    }

    @Override
    public void render(T be, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        List<BlockPos> targets = links.apply(be);
        if (targets.isEmpty()) return;
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        PoseStack.Pose pose = poseStack.last();
        BlockPos pos = be.getBlockPos();
        // The pose is at the block's corner: beams run from its center to each target's center
        for (BlockPos target : targets) {
            float x2 = target.getX() - pos.getX() + 0.5f;
            float y2 = target.getY() - pos.getY() + 0.5f;
            float z2 = target.getZ() - pos.getZ() + 0.5f;
            ModEvents.ClientGameplayEvents.drawBeam(consumer, pose, 0.5f, 0.5f, 0.5f, x2, y2, z2, 0.06f, 255, 80, 0, 120);
            ModEvents.ClientGameplayEvents.drawBeam(consumer, pose, 0.5f, 0.5f, 0.5f, x2, y2, z2, 0.025f, 255, 220, 120, 255);
        }
    }

    // Beams reach far past the block itself
    @Override
    public boolean shouldRenderOffScreen(T be) {
        return true;
    }
}
