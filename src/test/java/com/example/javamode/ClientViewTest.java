/*
 * Builds a scene in a fresh game: a generator and a chest, each linked to a duplicator that is
 * researching, and a second duplicator whose screen is open and which is duplicating. It then
 * renders one frame and checks the beams by colour and endpoints, and the item icons that were
 * drawn. Finally it checks that typed keys go into whichever text box has focus and never close
 * the screen.
 */
package com.example.javamode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.javamode.registration.ModItems;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource.Vertex;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ClientViewTest extends GameTest {
    // A beam of this colour drawn this frame, from the center of one block to the center of the other
    private boolean beam(int rgb, BlockPos a, BlockPos b) {
        // Masking off alpha matches a beam pass by its RGB alone; 0xFFDC78 is 255, 220, 120, the
        // inner pass colour LinkBeamRenderer uses for these links.
        List<Vertex> vs = mc.renderBuffers().bufferSource().drawn.getOrDefault(RenderType.lightning(), List.of()).stream()
                .filter(v -> (v.color & 0xFFFFFF) == rgb).toList();
        return ends(vs, a) && ends(vs, b);
    }

    private boolean ends(List<Vertex> vs, BlockPos p) {
        // Rendered vertices are relative to the camera, which sits 1.62 above the player's feet.
        // With the player at (0, 64, 0), block (2, 64, 0) has its center at (2.5, -1.12, 0.5).
        double cx = p.getX() + 0.5 - mc.player.getX(), cy = p.getY() + 0.5 - mc.player.getY() - 1.62, cz = p.getZ() + 0.5 - mc.player.getZ();
        return vs.stream().anyMatch(v -> Math.abs(v.x - cx) < 0.1 && Math.abs(v.y - cy) < 0.1 && Math.abs(v.z - cz) < 0.1);
    }

    private List<Item> itemsShown() {
        return mc.getItemRenderer().rendered.stream().map(r -> r.stack().getItem()).toList();
    }

    @Test
    void aFrameShowsBeamsAndWorkedItemsAndKeysStayInTheFocusedTextBox() {
        BlockPos gen = place(ModItems.FURNACE.get(), 6, 64, 0);
        BlockPos researching = place(ModItems.DUPLICATOR.get(), 2, 64, 0);
        BlockPos duplicating = place(ModItems.DUPLICATOR.get(), -3, 64, 0);
        BlockPos chest = place(Items.CHEST, 2, 64, 4);
        link(gen, researching);
        link(chest, researching);
        JavaModeWorldData.addResearchedItem(level, player.getUUID(), new ItemStack(Items.DIAMOND));
        use(researching, ItemStack.EMPTY, false);
        putIn(0, new ItemStack(Items.STICK, 10));
        // Key 256 is the GLFW code for Escape, which closes the researching duplicator's screen so
        // that the other one can be opened.
        mc.pressKey(256, 0);
        use(duplicating, ItemStack.EMPTY, false);
        tick(1);
        // Grid cell 0 is menu slot 2; clicking it starts duplicating the researched diamond, so
        // the frame also draws a diamond.
        clickSlot(2, 0);
        tick(1);

        mc.renderFrame();
        assertTrue(beam(0xFFDC78, gen, researching), "generator beam");
        assertTrue(beam(0xE678FF, chest, researching), "item link beam");
        assertTrue(itemsShown().containsAll(List.of(Items.STICK, Items.DIAMOND)), itemsShown().toString());

        clickAt(50, 50, 0);
        typeText("e");
        DuplicatorScreen screen = screen(DuplicatorScreen.class);
        assertEquals("e", screen.getSearchBox().getValue());
        // The point (88, 8) is inside the exact-amount box. An "e" typed there must stay in the
        // box rather than act as the inventory key, so the duplicator screen is still open
        // afterwards.
        clickAt(88, 8, 0);
        typeText("e");
        screen(DuplicatorScreen.class);
        mc.pressKey(256, 0);
        assertNull(mc.screen);
    }
}
