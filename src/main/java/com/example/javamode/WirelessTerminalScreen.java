/*
 * Draws and drives the client screen of a container menu: it paints a textured background with a
 * horizontal progress fill, a bottom-up energy fill, a dimmed preview of the stored research item
 * and a scrollbar. It turns clicks, keys and text edits into menu calls or network payloads sent
 * to the server. Live numbers such as progress, energy, mode, scroll row and sticky amount are
 * read from the menu on every frame rather than cached here. Sharing runs in three steps: the S
 * button enters a selection mode, grid clicks toggle items into shareSelection, and a second S
 * press opens an overlay whose send button posts the selection with a recipient name.
 */
package com.example.javamode;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side GUI for the Wireless Terminal.
 *
 * Layout:
 * - Energy bar on the left
 * - Horizontal progress bar for research/duplication progress
 * - Ghost preview of the active research item in the input slot
 * - Scrollable research history (6 columns × 4 rows)
 * - Real-time tooltips for slots and progress
 */
public class WirelessTerminalScreen extends AbstractContainerScreen<WirelessTerminalMenu> {

    /**
     * One 256×256 texture holds the panel background plus the progress fill, energy fill, scroll
     * strip and thumb, each cut out by the U/V offsets used in renderBg.
     */
    private static final ResourceLocation BACKGROUND_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("javamode", "textures/gui/dupemenu.png");

    /**
     * Set when a left click lands on the scroll track and cleared only on a left-button release,
     * so mouseDragged keeps moving the scroll row while it is true.
     */
    private boolean isDraggingScrollbar = false;
    /**
     * Created in init, so it is null before the first init call; the input routing methods
     * null-check it for that reason.
     */
    private EditBox searchBox;

    // Custom limit textbox for exact stack amounts
    private EditBox limitBox;
    /**
     * The toolbar buttons are kept as fields because setToolbarWidgetsActive and
     * updateToolbarButtons change their active state and label colour after creation.
     */
    private Button eraseButton;
    private Button undoButton;
    private Button stopButton;
    private Button shareButton;

    /**
     * True while grid clicks select items for sharing instead of reaching the slots; it turns back
     * to false when S is pressed again, whether or not the overlay then opens.
     */
    private boolean shareMode = false;
    /**
     * Holds one-count copies of the selected items, compared by item and components only, so each
     * distinct item appears at most once.
     */
    private final java.util.List<ItemStack> shareSelection = new java.util.ArrayList<>();
    /**
     * True while the recipient overlay is shown; it blocks the toolbar and makes mouseClicked
     * swallow clicks outside the overlay panel.
     */
    private boolean showShareOverlay = false;
    private EditBox shareRecipientBox;
    private Button shareSendButton;
    private Button shareCancelButton;

    // ── Layout coordinates ─────────────────────────────────────────────────────

    private static final int SEARCH_BOX_X = 38;
    private static final int SEARCH_BOX_Y = 44;
    private static final int SEARCH_BOX_WIDTH = 44;
    private static final int SEARCH_BOX_HEIGHT = 12;
    /**
     * The toolbar buttons sit 18 px apart (84, 102, 120) at width 16, leaving a 2 px gap, and
     * TOOLBAR_BUTTON_Y equals SEARCH_BOX_Y so the whole row lines up with the search box.
     */
    private static final int ERASE_BUTTON_X = 84;
    private static final int UNDO_BUTTON_X = 102;
    private static final int SHARE_BUTTON_X = 120;
    private static final int TOOLBAR_BUTTON_Y = 44;
    private static final int TOOLBAR_BUTTON_WIDTH = 16;
    // Limit textbox at top on the right side
    private static final int LIMIT_BOX_X = 86;
    private static final int LIMIT_BOX_Y = 6;
    private static final int LIMIT_BOX_WIDTH = 76;
    private static final int LIMIT_BOX_HEIGHT = 12;
    private static final int TOOLBAR_BUTTON_HEIGHT = 12;

    // Share overlay coordinates
    private static final int OVERLAY_X = 24;
    /**
     * The overlay panel is given relative to the GUI origin; init places the recipient box 22 px
     * and the buttons 40 px below its top edge.
     */
    private static final int OVERLAY_Y = 78;
    private static final int OVERLAY_WIDTH = 128;
    private static final int OVERLAY_HEIGHT = 62;

    // ── Bar and button layout coordinates ──────────────────────────────────────

    // Stop (X) button
    private static final int STOP_BUTTON_X = 163;
    private static final int STOP_BUTTON_Y = 25;
    private static final int STOP_BUTTON_WIDTH = 12;
    private static final int STOP_BUTTON_HEIGHT = 16;

    // Progress Bar (Top Slot)
    private static final int PROGRESS_BAR_X = 46;
    private static final int PROGRESS_BAR_Y = 25;
    private static final int PROGRESS_BAR_WIDTH = 98;
    private static final int PROGRESS_BAR_HEIGHT = 17;
    /**
     * Texture coordinates of the filled progress strip; renderBg copies only its leftmost
     * scaledProgress pixels.
     */
    private static final int PROGRESS_BAR_U = 140;
    private static final int PROGRESS_BAR_V = 239;

    // Energy bar strip (left side)
    private static final int ENERGY_BAR_X = 13;
    private static final int ENERGY_BAR_Y = 70;
    private static final int ENERGY_BAR_WIDTH = 11;
    private static final int ENERGY_BAR_HEIGHT = 60;
    /**
     * Texture coordinates of the full energy strip; renderBg copies only its bottom scaledEnergy
     * rows so the fill grows upward.
     */
    private static final int ENERGY_BAR_U = 243;
    private static final int ENERGY_BAR_V = 195;

    // ── Constructor ────────────────────────────────────────────────────────────

    public EditBox getSearchBox() {
        // Returns null until init has run.
        return searchBox;
    }

    public EditBox getShareRecipientBox() {
        return shareRecipientBox;
    }

    /**
     * The 176×222 image size must be set here, before init, because the superclass init centres
     * the GUI from these values when it computes leftPos and topPos.
     */
    public WirelessTerminalScreen(WirelessTerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 222;
    }

    @Override
    protected void init() {
        // Must run first: it sets leftPos and topPos, and every widget below is placed relative to
        // them.
        super.init();

        searchBox = new EditBox(this.font, this.leftPos + SEARCH_BOX_X, this.topPos + SEARCH_BOX_Y, SEARCH_BOX_WIDTH,
                SEARCH_BOX_HEIGHT,
                Component.translatable("gui.javamode.search"));
        searchBox.setMaxLength(50);
        searchBox.setBordered(true);
        searchBox.setVisible(true);
        searchBox.setTextColor(0xFFFFFF);
        searchBox.setHint(Component.translatable("gui.javamode.search.hint").withStyle(ChatFormatting.ITALIC));
        // The text is restored from the menu so a re-init, such as after a window resize, keeps
        // the query; the responder is attached only afterwards, so this setValue does not send a
        // search packet.
        searchBox.setValue(this.menu.getSearchQuery());
        searchBox.setResponder(this::onSearchChanged);

        this.addRenderableWidget(searchBox);

        // Custom stack limit textbox at top right
        limitBox = new EditBox(this.font, this.leftPos + LIMIT_BOX_X, this.topPos + LIMIT_BOX_Y,
                LIMIT_BOX_WIDTH, LIMIT_BOX_HEIGHT,
                Component.translatable("gui.javamode.limit"));
        // Four digits cap the typed amount at 9999, so the later Integer.parseInt cannot overflow.
        limitBox.setMaxLength(4);
        limitBox.setBordered(true);
        limitBox.setVisible(true);
        limitBox.setTextColor(0xFFFFFF);
        limitBox.setHint(Component.translatable("gui.javamode.limit.hint").withStyle(ChatFormatting.ITALIC));
        // Rejects any edit that would leave a non-digit in the box; the empty string is allowed so
        // the box can be cleared.
        limitBox.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        int currentSticky = this.menu.getStickyDuplicationAmount();
        // Zero or less means no sticky amount, so the box is left empty and shows its hint instead
        // of "0".
        if (currentSticky > 0) {
            limitBox.setValue(String.valueOf(currentSticky));
        }
        this.addRenderableWidget(limitBox);

        // Erase mode toggle (E)
        eraseButton = Button.builder(
                Component.literal("E"),
                b -> {
                    // Erase mode cannot be switched on while sharing is in progress, so grid
                    // clicks keep a single meaning.
                    if (shareMode || showShareOverlay)
                        return;
                    this.menu.toggleEraseMode();
                })
                .bounds(this.leftPos + ERASE_BUTTON_X, this.topPos + TOOLBAR_BUTTON_Y, TOOLBAR_BUTTON_WIDTH,
                        TOOLBAR_BUTTON_HEIGHT)
                .tooltip(Tooltip
                        .create(Component.translatable("gui.javamode.erase.tooltip")))
                .build();
        this.addRenderableWidget(eraseButton);

        // Undo button (U)
        undoButton = Button.builder(
                Component.literal("U"),
                b -> this.menu.requestUndo())
                .bounds(this.leftPos + UNDO_BUTTON_X, this.topPos + TOOLBAR_BUTTON_Y, TOOLBAR_BUTTON_WIDTH,
                        TOOLBAR_BUTTON_HEIGHT)
                .tooltip(Tooltip
                        .create(Component.translatable("gui.javamode.undo.tooltip")))
                .build();
        this.addRenderableWidget(undoButton);

        // Stop button (X)
        stopButton = Button.builder(
                Component.literal("X"),
                b -> this.menu.requestStop())
                .bounds(this.leftPos + STOP_BUTTON_X, this.topPos + STOP_BUTTON_Y, STOP_BUTTON_WIDTH,
                        STOP_BUTTON_HEIGHT)
                .tooltip(Tooltip
                        .create(Component.translatable("gui.javamode.stop.tooltip")))
                .build();
        this.addRenderableWidget(stopButton);

        // Share button (S)
        shareButton = Button.builder(
                Component.literal("S"),
                b -> onShareButtonPressed())
                .bounds(this.leftPos + SHARE_BUTTON_X, this.topPos + TOOLBAR_BUTTON_Y, TOOLBAR_BUTTON_WIDTH,
                        TOOLBAR_BUTTON_HEIGHT)
                .tooltip(Tooltip
                        .create(Component.translatable("gui.javamode.share.tooltip")))
                .build();
        this.addRenderableWidget(shareButton);

        // Share overlay widgets (recipient entry + send / cancel). All three are
        // hidden until the overlay is opened so they don't accept clicks normally.
        int overlayInputX = this.leftPos + OVERLAY_X + 6;
        // The recipient box is inset 6 px from the panel's left and right edges (width 128 - 12 =
        // 116) and sits 22 px down, below the title drawn at +6.
        int overlayInputY = this.topPos + OVERLAY_Y + 22;
        int overlayInputW = OVERLAY_WIDTH - 12;
        shareRecipientBox = new EditBox(this.font, overlayInputX, overlayInputY, overlayInputW, 14,
                Component.translatable("gui.javamode.share.recipient"));
        shareRecipientBox.setMaxLength(32);
        shareRecipientBox.setHint(
                Component.translatable("gui.javamode.share.recipient.hint")
                        .withStyle(ChatFormatting.ITALIC));
        // The box starts hidden and non-editable so it neither draws nor takes typing until
        // openShareOverlay enables it.
        shareRecipientBox.setVisible(false);
        shareRecipientBox.setEditable(false);
        this.addRenderableWidget(shareRecipientBox);

        shareSendButton = Button.builder(
                Component.translatable("gui.javamode.share.send"),
                b -> onShareSendPressed())
                .bounds(this.leftPos + OVERLAY_X + 6, this.topPos + OVERLAY_Y + 40, 56, 14)
                .build();
        // Hidden and inactive buttons ignore clicks; openShareOverlay and closeShareOverlay flip
        // both flags together.
        shareSendButton.visible = false;
        shareSendButton.active = false;
        this.addRenderableWidget(shareSendButton);

        // Placed 56 + 4 px to the right of the send button, giving the two 56-wide buttons a 4 px
        // gap inside the 116 px inner width.
        shareCancelButton = Button.builder(
                Component.translatable("gui.javamode.share.cancel"),
                b -> closeShareOverlay())
                .bounds(this.leftPos + OVERLAY_X + 6 + 56 + 4, this.topPos + OVERLAY_Y + 40, 56, 14)
                .build();
        shareCancelButton.visible = false;
        shareCancelButton.active = false;
        this.addRenderableWidget(shareCancelButton);
    }

    /**
     * The S button steps through a small state machine: first press enters share mode, second
     * press either leaves it (nothing selected) or leaves it and opens the overlay. Presses while
     * the overlay is shown do nothing.
     */
    private void onShareButtonPressed() {
        if (showShareOverlay)
            return;
        if (!shareMode) {
            // Erase mode is switched off on entry so that grid clicks made while sharing cannot be
            // read as forget actions.
            if (this.menu.isEraseMode())
                this.menu.toggleEraseMode();
            shareMode = true;
            shareSelection.clear();
            return;
        }
        // An empty selection just ends share mode, so no overlay opens with nothing to send.
        if (shareSelection.isEmpty()) {
            shareMode = false;
            return;
        }
        shareMode = false;
        openShareOverlay();
    }

    /**
     * Selection is a toggle: the linear search matches by item and components while ignoring
     * count, so clicking a stack that is already selected removes it. Otherwise a copy with count
     * 1 is added, so selecting a 64-stack stores one item and the live slot stack is never held.
     */
    private void toggleShareSelection(ItemStack stack) {
        for (int i = 0; i < shareSelection.size(); i++) {
            if (ItemStack.isSameItemSameComponents(shareSelection.get(i), stack)) {
                shareSelection.remove(i);
                return;
            }
        }
        ItemStack copy = stack.copy();
        copy.setCount(1);
        shareSelection.add(copy);
    }

    /**
     * Used by the overlay to lock and unlock the toolbar. Undo is enabled only in menu mode 1 and
     * stop only in mode 2, even when active is true.
     */
    private void setToolbarWidgetsActive(boolean active) {
        searchBox.active = active;
        eraseButton.active = active;
        undoButton.active = active && this.menu.getActiveMode() == 1;
        stopButton.active = active && this.menu.getActiveMode() == 2;
        shareButton.active = active;
    }

    /**
     * Resets the recipient text, shows and enables the three overlay widgets, locks the toolbar,
     * then gives the recipient box focus so typing goes straight into it through charTyped and
     * keyPressed.
     */
    private void openShareOverlay() {
        showShareOverlay = true;
        shareRecipientBox.setValue("");
        shareRecipientBox.setVisible(true);
        shareRecipientBox.setEditable(true);
        shareSendButton.visible = true;
        shareSendButton.active = true;
        shareCancelButton.visible = true;
        shareCancelButton.active = true;
        setToolbarWidgetsActive(false);
        setFocused(shareRecipientBox);
    }

    /**
     * Clears the selection as well as hiding the overlay, so both the cancel and the send path
     * start the next share from nothing.
     */
    private void closeShareOverlay() {
        showShareOverlay = false;
        shareSelection.clear();
        shareRecipientBox.setValue("");
        shareRecipientBox.setVisible(false);
        shareRecipientBox.setEditable(false);
        shareSendButton.visible = false;
        shareSendButton.active = false;
        shareCancelButton.visible = false;
        shareCancelButton.active = false;
        setToolbarWidgetsActive(true);
    }

    private void onShareSendPressed() {
        // Surrounding spaces are trimmed; a blank name makes the press do nothing and leaves the
        // overlay open.
        String recipient = shareRecipientBox.getValue().trim();
        if (recipient.isEmpty())
            return;
        // The selection is copied into a new list so that the clear in closeShareOverlay, which
        // runs right after, cannot empty what was handed to the payload.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.javamode.network.ShareRequestPayload(recipient,
                        new java.util.ArrayList<>(shareSelection)));
        closeShareOverlay();
    }

    /**
     * Called at the start of every render, so the labels and the undo and stop states follow menu
     * changes without extra callbacks. Erase shows a red E while active and share shows a green S
     * while selecting.
     */
    private void updateToolbarButtons() {
        boolean eraseMode = this.menu.isEraseMode();
        eraseButton.setMessage(Component.literal("E")
                .withStyle(eraseMode ? ChatFormatting.RED : ChatFormatting.WHITE));
        shareButton.setMessage(Component.literal("S")
                .withStyle(shareMode ? ChatFormatting.GREEN : ChatFormatting.WHITE));
        // Skipped while the overlay is shown, because re-enabling undo or stop here would undo the
        // lock set by setToolbarWidgetsActive(false).
        if (!showShareOverlay) {
            undoButton.active = this.menu.getActiveMode() == 1;
            stopButton.active = this.menu.getActiveMode() == 2;
        }
    }

    /**
     * Runs on every edit of the search box, so each keystroke sends one SearchQueryPayload
     * carrying the full current text.
     */
    private void onSearchChanged(String query) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.javamode.network.SearchQueryPayload(query));
    }

    // ── Input routing (EditBox focus) ──────────────────────────────────────────

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go to the first focused box in the order recipient, search, limit;
        // anything a box does not consume falls through to the default handling.
        if (shareRecipientBox != null && shareRecipientBox.isFocused()) {
            if (shareRecipientBox.charTyped(codePoint, modifiers))
                return true;
        }
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.charTyped(codePoint, modifiers))
                return true;
        }
        if (limitBox != null && limitBox.isFocused()) {
            if (limitBox.charTyped(codePoint, modifiers))
                return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Each focused box gets the key before the superclass, which keeps keys such as the
        // inventory key from closing the screen while typing in the recipient or search box.
        if (shareRecipientBox != null && shareRecipientBox.isFocused()) {
            if (shareRecipientBox.keyPressed(keyCode, scanCode, modifiers))
                return true;
        }
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.keyPressed(keyCode, scanCode, modifiers))
                return true;
        }
        // Enter and numpad Enter (GLFW codes 257 and 335) submit the limit instead of being passed
        // to the box.
        if (limitBox != null && limitBox.isFocused()) {
            // Check if user hit Enter (KEY_ENTER or KEY_NUMPAD_ENTER)
            if (keyCode == 257 || keyCode == 335) {
                onLimitSubmitted();
                return true;
            }
            // Any key other than Escape (GLFW 256) is consumed even if the box ignores it, so
            // letters cannot trigger screen shortcuts; Escape falls through and closes the screen
            // as usual.
            if (limitBox.keyPressed(keyCode, scanCode, modifiers) || keyCode != 256)
                return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Sends the typed number as a DuplicationLimitPayload, including 0, and always empties the box
     * afterwards, even when nothing was sent. Typing 12 and pressing Enter sends 12 and leaves the
     * box blank with its hint showing.
     */
    private void onLimitSubmitted() {
        String text = limitBox.getValue();
        if (!text.isEmpty()) {
            try {
                int limit = Integer.parseInt(text);
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.example.javamode.network.DuplicationLimitPayload(limit));
            } catch (NumberFormatException ignored) {
            }
        }
        // Clear the value after submitting
        limitBox.setValue("");
    }

    // ── Rendering ──────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Widget states must be refreshed before super.render draws the buttons, or they would lag
        // one frame behind the menu.
        updateToolbarButtons();
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Share-mode / overlay visuals above the background layers.
        renderShareSelectionHighlights(guiGraphics);
        if (showShareOverlay) {
            renderShareOverlay(guiGraphics);
        }
        // Re-render the vanilla slot tooltip last so it floats above the overlay.
        renderTooltip(guiGraphics, mouseX, mouseY);
        // Custom tooltips for the energy bar and progress bar
        renderCustomTooltips(guiGraphics, mouseX, mouseY);
    }

    // ── Share-mode / overlay visuals ──────────────────────────────────────────

    private void renderShareSelectionHighlights(GuiGraphics guiGraphics) {
        // The grid is 6 columns by 4 rows and cell (row, col) maps to menu slot row * 6 + col + 2;
        // for example row 1, col 3 is slot 11. Highlights appear only while share mode is on.
        if (!shareMode || shareSelection.isEmpty())
            return;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 6; col++) {
                Slot slot = this.menu.getSlot(row * 6 + col + 2);
                if (!slot.hasItem())
                    continue;
                if (!isSelectedForShare(slot.getItem()))
                    continue;
                int sx = this.leftPos + WirelessTerminalMenu.GRID_X[col];
                int sy = this.topPos + WirelessTerminalMenu.GRID_Y[row];
                // 0x8000FF00 is a half-transparent green in ARGB, laid over the 16×16 item area so
                // the item stays visible.
                guiGraphics.fill(sx, sy, sx + 16, sy + 16, 0x8000FF00);
            }
        }
    }

    /**
     * Uses the same match rule as toggleShareSelection, so every grid stack of a selected item
     * lights up whatever its count.
     */
    private boolean isSelectedForShare(ItemStack stack) {
        for (ItemStack sel : shareSelection) {
            if (ItemStack.isSameItemSameComponents(sel, stack))
                return true;
        }
        return false;
    }

    private void renderShareOverlay(GuiGraphics guiGraphics) {
        int ox = this.leftPos + OVERLAY_X;
        int oy = this.topPos + OVERLAY_Y;

        // Darkens the whole GUI area with translucent black before the opaque panel is drawn over
        // it.
        guiGraphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight,
                0xB0000000);

        guiGraphics.fill(ox, oy, ox + OVERLAY_WIDTH, oy + OVERLAY_HEIGHT, 0xFF2B2B2B);
        guiGraphics.renderOutline(ox, oy, OVERLAY_WIDTH, OVERLAY_HEIGHT, 0xFFAAAAAA);

        Component title = Component
                .translatable("gui.javamode.share.title", shareSelection.size());
        guiGraphics.drawCenteredString(this.font, title, ox + OVERLAY_WIDTH / 2, oy + 6, 0xFFFFFF);
    }

    @Override
    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        // While an item is held on the cursor, only the default tooltip logic runs and the custom
        // lines below are skipped.
        if (!this.menu.getCarried().isEmpty()) {
            // If an item is carried, fall back to the default tooltip behavior
            super.renderTooltip(guiGraphics, x, y);
            return;
        }

        if (this.hoveredSlot != null) {
            // Check if hovering over the ghost preview slot
            if (this.hoveredSlot.index == 0 && !this.hoveredSlot.hasItem()) {
                ItemStack terminal = this.menu.getTerminalStack();
                if (terminal.getItem() instanceof WirelessTerminalItem) {
                    // copyTag works on a copy, so reading here cannot change the terminal's stored
                    // data; when the component is missing the EMPTY default yields an empty tag.
                    net.minecraft.nbt.CompoundTag data = terminal
                            .getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                                    net.minecraft.world.item.component.CustomData.EMPTY)
                            .copyTag();
                    if (data.contains("ActiveResearchItem")) {
                        // parseOptional needs the level's registry access to decode the stored
                        // stack and returns an empty stack when decoding fails, which the isEmpty
                        // check then skips.
                        ItemStack research = ItemStack.parseOptional(minecraft.level.registryAccess(),
                                data.getCompound("ActiveResearchItem"));
                        if (!research.isEmpty()) {
                            java.util.List<Component> lines = new java.util.ArrayList<>();
                            lines.add(Component
                                    .translatable(research.getDescriptionId()).withStyle(ChatFormatting.YELLOW));
                            lines.add(Component
                                    .literal("§7(Currently Researching)"));
                            lines.add(Component.literal(""));

                            int eaten = this.menu.getEaten();
                            int required = this.menu.getRequired();
                            lines.add(Component
                                    .literal("Research Progress: §e" + eaten + " / " + required));

                            guiGraphics.renderTooltip(this.font, lines, java.util.Optional.empty(), x, y);
                            return;
                        }
                    }
                }
            }

            // In our layout, History slots are indices 2 through 25
            if (this.hoveredSlot.hasItem() || this.hoveredSlot.index == 1) {
                ItemStack hoveredStack = this.hoveredSlot.getItem();

                // History cells are indices 2 to 25, the 24 slots of the 6×4 grid; their tooltip
                // is the item's normal lines, a blank spacer and hints that depend on erase mode
                // and the sticky amount.
                if (this.hoveredSlot.index >= 2 && this.hoveredSlot.index < 26) {
                    java.util.List<Component> tooltip = new java.util.ArrayList<>(
                            hoveredStack.getTooltipLines(
                                    net.minecraft.world.item.Item.TooltipContext.of(this.minecraft.level),
                                    this.minecraft.player,
                                    net.minecraft.world.item.TooltipFlag.Default.NORMAL));

                    tooltip.add(Component.literal(""));

                    if (this.menu.isEraseMode()) {
                        tooltip.add(Component
                                .literal("§c▶ Click: Forget This Item"));
                    } else {
                        // A sticky amount above 0 replaces the three click hints with one line,
                        // because every click then queues that exact amount.
                        int stickyAmount = this.menu.getStickyDuplicationAmount();
                        if (stickyAmount > 0) {
                            tooltip.add(Component
                                    .literal("§6Any Click: §eQueue Exactly " + stickyAmount));
                        } else {
                            tooltip.add(Component
                                    .literal("§6Left-Click: §eQueue 1 Stack (64)"));
                            tooltip.add(Component
                                    .literal("§6Right-Click: §eQueue 1 Item"));
                            tooltip.add(Component
                                    .literal("§6Shift-Left-Click: §eQueue 10 Items"));
                            tooltip.add(Component
                                    .literal("§7(Active while Exact Amount is 0)"));
                        }
                    }

                    guiGraphics.renderTooltip(this.font, tooltip, hoveredStack.getTooltipImage(), x, y);
                    return;
                }

                // If hovering over the Output slot while duplicating, show remaining items
                if (this.hoveredSlot.index == 1) {
                    int limit = this.menu.getDuplicationLimit();
                    int mode = this.menu.getActiveMode();

                    if (mode == 2) { // Mode 2 = Duplicating
                        java.util.List<Component> tooltip = new java.util.ArrayList<>();
                        
                        // With an item, its own tooltip and tooltip image come first; without one,
                        // a plain title stands in so the remaining count can still be shown.
                        if (this.hoveredSlot.hasItem()) {
                            tooltip.addAll(hoveredStack.getTooltipLines(
                                    net.minecraft.world.item.Item.TooltipContext.of(this.minecraft.level),
                                    this.minecraft.player,
                                    net.minecraft.world.item.TooltipFlag.Default.NORMAL));
                            tooltip.add(Component.literal(""));
                            
                            tooltip.add(Component
                                    .literal("Items Remaining: §e" + limit));
                            guiGraphics.renderTooltip(this.font, tooltip, hoveredStack.getTooltipImage(), x, y);
                        } else {
                            tooltip.add(Component.literal("Output Slot").withStyle(ChatFormatting.YELLOW));
                            tooltip.add(Component.literal(""));
                            tooltip.add(Component
                                    .literal("Items Remaining: §e" + limit));
                            guiGraphics.renderTooltip(this.font, tooltip, java.util.Optional.empty(), x, y);
                        }
                        return;
                    }
                }

                // If hovering over the Input slot, show research progress
                if (this.hoveredSlot.index == 0) {
                    java.util.List<Component> tooltip = new java.util.ArrayList<>(
                            hoveredStack.getTooltipLines(
                                    net.minecraft.world.item.Item.TooltipContext.of(this.minecraft.level),
                                    this.minecraft.player,
                                    net.minecraft.world.item.TooltipFlag.Default.NORMAL));

                    tooltip.add(Component.literal(""));

                    // A researched input shows one status line instead of the eaten and required
                    // counts.
                    if (this.menu.isInputResearched()) {
                        tooltip.add(Component
                                .literal("§aAlready fully researched!"));
                    } else {
                        int eaten = this.menu.getEaten();
                        int required = this.menu.getRequired();

                        tooltip.add(Component
                                .literal("Research Progress: §e" + eaten + " / " + required));
                    }

                    guiGraphics.renderTooltip(this.font, tooltip, hoveredStack.getTooltipImage(), x, y);
                    return;
                }
            }
        }

        // Fallback for unhandled items (like player inventory items if needed)
        super.renderTooltip(guiGraphics, x, y);
    }

    /**
     * Layers from back to front: the panel, the progress fill, the energy fill, the dimmed ghost
     * item and then the scroll strip with its thumb.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Draw background
        guiGraphics.blit(BACKGROUND_TEXTURE, this.leftPos, this.topPos, 0, 0,
                this.imageWidth, this.imageHeight, 256, 256);

        // Draw horizontal progress bar
        int progress = this.menu.getProgress();
        int maxProgress = this.menu.getMaxProgress();
        int scaledProgress = 0;
        // Both values must be positive, which also rules out dividing by zero; the long product
        // avoids int overflow for large counts. For example progress 50 of 200 gives 50 * 98 / 200
        // = 24 px, and min caps the width at 98 if progress exceeds the maximum.
        if (maxProgress > 0 && progress > 0) {
            scaledProgress = Math.min(PROGRESS_BAR_WIDTH, (int) (((long) progress * PROGRESS_BAR_WIDTH) / maxProgress));
        }
        if (scaledProgress > 0) {
            // Draw progress bar at fixed coordinates (x=46, y=25)
            guiGraphics.blit(BACKGROUND_TEXTURE,
                    this.leftPos + PROGRESS_BAR_X,
                    this.topPos + PROGRESS_BAR_Y,
                    PROGRESS_BAR_U, PROGRESS_BAR_V,
                    scaledProgress, PROGRESS_BAR_HEIGHT, 256, 256);
        }

        // Draw energy bar (fills from bottom to top)
        int energy = this.menu.getEnergy();
        int maxEnergy = this.menu.getMaxEnergy();
        int scaledEnergy = 0;
        // The same scaling applies vertically; energy 3000 of 10000 gives 3000 * 60 / 10000 = 18
        // px.
        if (maxEnergy > 0 && energy > 0) {
            scaledEnergy = Math.min(ENERGY_BAR_HEIGHT, (int) (((long) energy * ENERGY_BAR_HEIGHT) / maxEnergy));
        }
        if (scaledEnergy > 0) {
            // The fill is anchored at the bar's bottom: with 18 px filled, drawing starts 42 px
            // below the bar top and the texture V is shifted by the same 42, so the lower part of
            // the strip is shown.
            int energyDrawY = this.topPos + ENERGY_BAR_Y + (ENERGY_BAR_HEIGHT - scaledEnergy);
            guiGraphics.blit(BACKGROUND_TEXTURE, this.leftPos + ENERGY_BAR_X, energyDrawY,
                    ENERGY_BAR_U, ENERGY_BAR_V + (ENERGY_BAR_HEIGHT - scaledEnergy),
                    ENERGY_BAR_WIDTH, scaledEnergy, 256, 256);
        }

        // Draw the Ghost Stack (Active Research Item) in the Vanilla Input Slot
        Slot inputSlot = this.menu.getSlot(0);
        // The preview is drawn only while the real input slot is empty, so it never covers an
        // actual item.
        if (inputSlot.getItem().isEmpty()) {
            // Read the active research item from the terminal's custom data
            ItemStack activeResearch = ItemStack.EMPTY;

            ItemStack terminal = this.menu.getTerminalStack();
            if (terminal.getItem() instanceof WirelessTerminalItem) {
                net.minecraft.nbt.CompoundTag data = terminal
                        .getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                                net.minecraft.world.item.component.CustomData.EMPTY)
                        .copyTag();
                if (data.contains("ActiveResearchItem")) {
                    activeResearch = ItemStack.parseOptional(minecraft.level.registryAccess(),
                            data.getCompound("ActiveResearchItem"));
                }
            }

            if (!activeResearch.isEmpty()) {
                // Draw the item over the input slot
                // and dim it with a translucent dark overlay
                guiGraphics.renderItem(activeResearch, this.leftPos + WirelessTerminalMenu.INPUT_SLOT_X,
                        this.topPos + WirelessTerminalMenu.INPUT_SLOT_Y);
                // 0x88000000 is about half-opaque black, dimming the preview so it reads as a
                // placeholder rather than a real stack.
                guiGraphics.fill(this.leftPos + WirelessTerminalMenu.INPUT_SLOT_X, this.topPos + WirelessTerminalMenu.INPUT_SLOT_Y,
                        this.leftPos + WirelessTerminalMenu.INPUT_SLOT_X + 16, this.topPos + WirelessTerminalMenu.INPUT_SLOT_Y + 16,
                        0x88000000);
            }
        }

        // ----------------------------------------------------------------------
        // RIGHT SIDE SCROLLING STRIP (11 wide × 74 tall, at leftPos+153, topPos+58)
        // ----------------------------------------------------------------------
        guiGraphics.blit(BACKGROUND_TEXTURE, this.leftPos + 153, this.topPos + 58,
                207, 153, 11, 74, 256, 256);

        // Thumb top travels 52 px down from y=60
        int maxScroll = getMaxScrollRow();
        // The thumb top moves linearly over 52 px; with maxScroll 2 and scroll row 1 it sits 26 px
        // down, and it stays at the top when there is nothing to scroll.
        int thumbOffset = 0;
        if (maxScroll > 0) {
            thumbOffset = this.menu.getScrollRow() * 52 / maxScroll;
        }
        guiGraphics.blit(BACKGROUND_TEXTURE, this.leftPos + 155, this.topPos + 60 + thumbOffset,
                229, 196, 7, 19, 256, 256);
    }

    /**
     * Left empty so the superclass draws neither the title nor the inventory label.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // No title or inventory labels are drawn
    }

    /**
     * Hover areas use half-open rectangles, matching the drawn bar sizes exactly.
     */
    private void renderCustomTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Energy Bar Tooltip
        if (mouseX >= this.leftPos + ENERGY_BAR_X && mouseX < this.leftPos + ENERGY_BAR_X + ENERGY_BAR_WIDTH &&
                mouseY >= this.topPos + ENERGY_BAR_Y && mouseY < this.topPos + ENERGY_BAR_Y + ENERGY_BAR_HEIGHT) {
            guiGraphics.renderTooltip(this.font,
                    Component.literal(this.menu.getEnergy() + " / " + this.menu.getMaxEnergy() + " FE"), mouseX,
                    mouseY);
        }

        // Progress Bar Tooltip
        if (mouseX >= this.leftPos + PROGRESS_BAR_X && mouseX < this.leftPos + PROGRESS_BAR_X + PROGRESS_BAR_WIDTH &&
                mouseY >= this.topPos + PROGRESS_BAR_Y && mouseY < this.topPos + PROGRESS_BAR_Y + PROGRESS_BAR_HEIGHT) {
            int maxProg = this.menu.getMaxProgress();
            // A long product avoids overflow and a zero maximum gives 0%; progress 150 of 200
            // shows 75%.
            int percent = maxProg > 0 ? (int) (((long) this.menu.getProgress() * 100) / maxProg) : 0;
            int mode = this.menu.getActiveMode();
            // Modes other than 1 and 2 show Idle; mode 2 also shows the menu's duplication limit
            // as the target.
            String opText = "Idle";
            if (mode == 1)
                opText = "Researching: " + percent + "%";
            else if (mode == 2) {
                int limit = this.menu.getDuplicationLimit();
                opText = "Duplication (Target: " + limit + "): " + percent + "%";
            }
            guiGraphics.renderTooltip(this.font, Component.literal(opText), mouseX, mouseY);
        }
    }

    /**
     * Rows are rounded up, (n + 5) / 6, and four rows fit on screen. For example 30 items gives 5
     * rows and maxScroll 1, while 24 items gives 4 rows and 0, which disables scrolling.
     */
    private int getMaxScrollRow() {
        int totalResearched = this.menu.getTotalResearchedCount();
        int totalRows = (totalResearched + 5) / 6;
        int maxVisibleRows = 4;
        return Math.max(0, totalRows - maxVisibleRows);
    }

    private void updateScrollFromMouse(double mouseY) {
        int maxScroll = getMaxScrollRow();
        if (maxScroll > 0) {
            // relY is measured from the top of the thumb's travel at y = 60.
            double relY = mouseY - (this.topPos + 60);
            // The thumb (7 wide, 19 tall) is centered inside the 11-wide track.
            // Its center travels within y=[9.5, 61.5] of the handle space.
            double offset = relY - 9.5;
            // Mapping the thumb centre over 52 px: a mouse 35.5 px below the travel top gives
            // offset 26 and ratio 0.5, and with maxScroll 3 that rounds 1.5 up to row 2. The
            // result is clamped to 0..maxScroll.
            float ratio = (float) offset / 52.0f;
            int newRow = Math.max(0, Math.min(maxScroll, Math.round(ratio * maxScroll)));
            // The menu is updated only when the row really changes, so dragging within one row
            // does not call setScrollRow again.
            if (newRow != this.menu.getScrollRow()) {
                this.menu.setScrollRow(newRow);
            }
        }
    }

    /**
     * Click handling order matters: a pending limit is submitted first, the overlay then takes
     * priority, then the scrollbar, then share-mode grid selection, and only then the normal slot
     * clicks.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // If we click outside the limit textbox while it has numeric input, submit it
        if (limitBox != null && limitBox.isFocused() && !limitBox.getValue().isEmpty()) {
            int absoluteLimitX = this.leftPos + LIMIT_BOX_X;
            int absoluteLimitY = this.topPos + LIMIT_BOX_Y;
            boolean clickedInsideLimitField = mouseX >= absoluteLimitX && mouseX < absoluteLimitX + LIMIT_BOX_WIDTH &&
                    mouseY >= absoluteLimitY && mouseY < absoluteLimitY + LIMIT_BOX_HEIGHT;
            if (!clickedInsideLimitField) {
                onLimitSubmitted();
            }
        }
        if (showShareOverlay) {
            // Swallow clicks outside the overlay; inside clicks fall through so the
            // recipient box / send / cancel buttons can handle them above.
            int overlayX = this.leftPos + OVERLAY_X;
            int overlayY = this.topPos + OVERLAY_Y;
            boolean insideOverlay = mouseX >= overlayX && mouseX < overlayX + OVERLAY_WIDTH &&
                    mouseY >= overlayY && mouseY < overlayY + OVERLAY_HEIGHT;
            // Returning true without calling super keeps clicks outside the panel from reaching
            // slots or toolbar widgets while the overlay is open.
            if (!insideOverlay)
                return true;
            return super.mouseClicked(mouseX, mouseY, button);
        }
        if (button == 0) {
            // Start dragging when the scrollbar track is clicked
            int maxScroll = getMaxScrollRow();
            // The hit area is the 11 px wide track from y = 60 down 70 px, and it reacts only when
            // there is something to scroll; the first click jumps the scroll to the click point
            // right away.
            if (maxScroll > 0 && mouseX >= this.leftPos + 153 && mouseX < this.leftPos + 153 + 11 &&
                    mouseY >= this.topPos + 60 && mouseY < this.topPos + 60 + 70) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }
        }
        // In share mode every click on a grid cell is consumed, even on an empty cell, so
        // selection clicks never reach the slots and queue nothing.
        if (shareMode) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 6; col++) {
                    int sx = this.leftPos + WirelessTerminalMenu.GRID_X[col];
                    int sy = this.topPos + WirelessTerminalMenu.GRID_Y[row];
                    if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                        Slot slot = this.menu.getSlot(row * 6 + col + 2);
                        if (slot.hasItem())
                            toggleShareSelection(slot.getItem());
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While dragging, every drag event sets the row from the pointer's Y alone; X is ignored,
        // so the pointer may leave the track.
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only the left button ends a drag, matching the left button that starts one in
        // mouseClicked.
        if (button == 0) {
            isDraggingScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = getMaxScrollRow();
        if (maxScroll > 0) {
            // Only the sign of the wheel delta is used, so each event moves one row whatever its
            // size; scrolling up (positive) lowers the row, and the result is clamped to
            // 0..maxScroll.
            int scrollDelta = (int) Math.signum(scrollY);
            int newRow = Math.max(0, Math.min(maxScroll, this.menu.getScrollRow() - scrollDelta));
            // The event counts as handled only when the row changed; at either end it is passed to
            // the superclass.
            if (newRow != this.menu.getScrollRow()) {
                this.menu.setScrollRow(newRow);
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
