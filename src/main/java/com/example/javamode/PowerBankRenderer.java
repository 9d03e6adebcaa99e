/*
 * Draws beams from a power bank to each linked duplicator or power bank, using the shared
 * link-beam drawing.
 */
package com.example.javamode;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class PowerBankRenderer extends LinkBeamRenderer<PowerBankBlockEntity> {
    public PowerBankRenderer(BlockEntityRendererProvider.Context context) {
        super(PowerBankBlockEntity::getConnectedDuplicators);
    }
}
