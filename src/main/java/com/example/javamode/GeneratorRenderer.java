/*
 * Draws beams from a generator to every block in its link list, using the shared link-beam
 * drawing.
 */
package com.example.javamode;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class GeneratorRenderer extends LinkBeamRenderer<GeneratorBlockEntity> {
    public GeneratorRenderer(BlockEntityRendererProvider.Context context) {
        super(GeneratorBlockEntity::getConnectedDuplicators);
    }
}
