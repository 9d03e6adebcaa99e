// Stand-in for Minecraft ItemRenderer: records the item stacks rendered in the world.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Vector3f;

public class ItemRenderer {
    // Stacks rendered this frame, with where they were drawn (relative to the camera).
    public final List<Rendered> rendered = new ArrayList<>();

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
                             MultiBufferSource bufferSource, Level level, int seed) {
        if (!stack.isEmpty()) {
            // Records the stack instead of drawing it; Minecraft draws it into the buffers.
            rendered.add(new Rendered(stack.copy(), context, poseStack.last().pose().transformPosition(new Vector3f())));
        }
    }

    public record Rendered(ItemStack stack, ItemDisplayContext context, Vector3f position) {
    }
}
