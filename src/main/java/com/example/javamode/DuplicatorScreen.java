package com.example.javamode;

import com.example.javamode.network.DuplicationLimitPayload;
import com.example.javamode.network.SearchQueryPayload;
import com.example.javamode.network.ShareRequestPayload;
import com.example.javamode.network.VoidRequestPayload;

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
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Client screen for DuplicatorMenu. Server-side changes go out as payloads or menu requests, and
 * share selection stays local until sent.
 */
public class DuplicatorScreen extends AbstractContainerScreen<DuplicatorMenu> {

    private static final ResourceLocation BACKGROUND_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("javamode", "textures/gui/dupemenu.png");

    private boolean isDraggingScrollbar = false;
    private EditBox searchBox;
    private EditBox limitBox;
    private Button eraseButton;
    private Button undoButton;
    private Button stopButton;
    private Button voidButton;
    private Button shareButton;

    // Share-selection mode state (client-only; the server only sees the completed targets+recipient)
    private boolean shareMode = false;
    /**
     * Holds count-1 copies, at most one per distinct item+components; toggleShareSelection keeps
     * it that way.
     */
    private final java.util.List<ItemStack> shareSelection = new java.util.ArrayList<>();

    // Share overlay panel (recipient name + confirm)
    private boolean showShareOverlay = false;
    private EditBox shareRecipientBox;
    private Button shareSendButton;
    private Button shareCancelButton;

    public EditBox getSearchBox() {
        return searchBox;
    }

    public EditBox getShareRecipientBox() {
        return shareRecipientBox;
    }

    // Positions for search box
    private static final int SEARCH_BOX_X = 38;
    private static final int SEARCH_BOX_Y = 44;
    private static final int SEARCH_BOX_WIDTH = 44;
    private static final int SEARCH_BOX_HEIGHT = 12;

    // Toolbar button positions (row beside the search box)
    private static final int ERASE_BUTTON_X = 84;   // Toolbar button X
    private static final int UNDO_BUTTON_X = 102;   // Toolbar button X
    private static final int SHARE_BUTTON_X = 120;  // Toolbar button X
    private static final int TOOLBAR_BUTTON_Y = 44; // Shared Y offset of the toolbar row

    private static final int TOOLBAR_BUTTON_WIDTH = 16;
    private static final int TOOLBAR_BUTTON_HEIGHT = 12;

    // Limit box positions (next to void button)
    private static final int LIMIT_BOX_X = 86;      // X offset (right side)
    private static final int LIMIT_BOX_Y = 6;       // Y offset (near top)
    private static final int LIMIT_BOX_WIDTH = 76;
    private static final int LIMIT_BOX_HEIGHT = 12;

    // Void button (next to limit box)
    private static final int VOID_BUTTON_X = 50;         // X offset
    private static final int VOID_BUTTON_Y = 6;          // Y offset (same row as limit box)
    private static final int VOID_BUTTON_WIDTH = 32;     // Width
    private static final int VOID_BUTTON_HEIGHT = 12;

    // Share overlay panel
    private static final int OVERLAY_X = 24;
    private static final int OVERLAY_Y = 78;        // Below search box, in empty space
    private static final int OVERLAY_WIDTH = 128;
    private static final int OVERLAY_HEIGHT = 62;

    // Stop button position (Next to Progress Arrow)
    private static final int STOP_BUTTON_X = 163;
    private static final int STOP_BUTTON_Y = 25; // Same Y as arrow
    private static final int STOP_BUTTON_WIDTH = 12;
    private static final int STOP_BUTTON_HEIGHT = 16;

    // Progress arrow
    private static final int PROGRESS_BAR_X = 46;
    private static final int PROGRESS_BAR_Y = 25;
    private static final int PROGRESS_BAR_WIDTH = 98;   // Full expanded width in texture
    private static final int PROGRESS_BAR_HEIGHT = 17;

    private static final int PROGRESS_BAR_U = 140;  // Full expanded arrow in texture
    private static final int PROGRESS_BAR_V = 239;

    // Energy bar
    private static final int ENERGY_BAR_X = 13;
    private static final int ENERGY_BAR_Y = 70;
    private static final int ENERGY_BAR_WIDTH = 11;
    private static final int ENERGY_BAR_HEIGHT = 60;

    private static final int ENERGY_BAR_U = 243;
    private static final int ENERGY_BAR_V = 195;

    public DuplicatorScreen(DuplicatorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Set before init() runs, because AbstractContainerScreen centres leftPos/topPos from
        // these sizes and every widget below is placed from them.
        this.imageWidth = 176;
        this.imageHeight = 222;
    }

    @Override
    protected void init() {
        super.init();

        // Create search box widget
        this.searchBox = new EditBox(this.font,
                this.leftPos + SEARCH_BOX_X,
                this.topPos + SEARCH_BOX_Y,
                SEARCH_BOX_WIDTH,
                SEARCH_BOX_HEIGHT,
                Component.translatable("gui.javamode.search"));

        this.searchBox.setMaxLength(50);
        this.searchBox.setBordered(true);
        this.searchBox.setVisible(true);
        this.searchBox.setTextColor(0xFFFFFF);
        this.searchBox.setHint(Component.translatable("gui.javamode.search.hint")
                .withStyle(ChatFormatting.ITALIC));
        // Restored before the responder is attached, so reopening the screen does not send the
        // stored query back as a new SearchQueryPayload.
        this.searchBox.setValue(menu.getSearchQuery());

        // Handle text changes
        this.searchBox.setResponder(this::onSearchChanged);

        this.addRenderableWidget(this.searchBox);

        // Limit text box (top row, next to the void button)
        this.limitBox = new EditBox(this.font,
                this.leftPos + LIMIT_BOX_X,
                this.topPos + LIMIT_BOX_Y,
                LIMIT_BOX_WIDTH,
                LIMIT_BOX_HEIGHT,
                Component.translatable("gui.javamode.limit"));

        // With the digit-only filter below, typed text is at most "9999", which Integer.parseInt
        // in onLimitSubmitted handles without overflow.
        this.limitBox.setMaxLength(4);
        this.limitBox.setBordered(true);
        this.limitBox.setVisible(true);
        this.limitBox.setTextColor(0xFFFFFF);
        this.limitBox.setHint(Component.translatable("gui.javamode.limit.hint")
                .withStyle(ChatFormatting.ITALIC));
        // Only allow numbers
        this.limitBox.setFilter(text -> text.isEmpty() || text.chars().allMatch(Character::isDigit));

        // Show current sticky amount if active
        int currentSticky = menu.getStickyDuplicationAmount();
        // Zero or less leaves the box empty so the hint shows instead.
        if (currentSticky > 0) {
            this.limitBox.setValue(String.valueOf(currentSticky));
        }

        this.addRenderableWidget(this.limitBox);

        // Erase toggle button (toolbar)
        this.eraseButton = Button.builder(
                Component.literal("E"),
                button -> {
                    // Mutually exclusive with the share flow — can't forget while picking targets
                    if (shareMode || showShareOverlay) return;
                    menu.toggleEraseMode();
                }
        ).bounds(
                this.leftPos + ERASE_BUTTON_X,
                this.topPos + TOOLBAR_BUTTON_Y,
                TOOLBAR_BUTTON_WIDTH,
                TOOLBAR_BUTTON_HEIGHT
        ).tooltip(Tooltip.create(Component.translatable("gui.javamode.erase.tooltip"))).build();

        this.addRenderableWidget(this.eraseButton);

        // Undo Research button (toolbar, next to erase)
        this.undoButton = Button.builder(
                Component.literal("U"),
                button -> menu.requestUndo()
        ).bounds(
                this.leftPos + UNDO_BUTTON_X,
                this.topPos + TOOLBAR_BUTTON_Y,
                TOOLBAR_BUTTON_WIDTH,
                TOOLBAR_BUTTON_HEIGHT
        ).tooltip(Tooltip.create(Component.translatable("gui.javamode.undo.tooltip"))).build();

        this.addRenderableWidget(this.undoButton);

        // Stop Action button (Next to Progress Arrow)
        this.stopButton = Button.builder(
                Component.literal("X"),
                button -> menu.requestStop()
        ).bounds(
                this.leftPos + STOP_BUTTON_X,
                this.topPos + STOP_BUTTON_Y,
                STOP_BUTTON_WIDTH,
                STOP_BUTTON_HEIGHT
        ).tooltip(Tooltip.create(Component.translatable("gui.javamode.stop.tooltip"))).build();

        this.addRenderableWidget(this.stopButton);

        // Void button (top row, left of the limit box)
        this.voidButton = Button.builder(
                Component.literal("Void").withStyle(ChatFormatting.RED),
                button -> onVoidButtonPressed()
        ).bounds(
                this.leftPos + VOID_BUTTON_X,
                this.topPos + VOID_BUTTON_Y,
                VOID_BUTTON_WIDTH,
                VOID_BUTTON_HEIGHT
        ).tooltip(Tooltip.create(Component.translatable("gui.javamode.void.tooltip"))).build();

        this.addRenderableWidget(this.voidButton);

        // Share button (toolbar, next to undo) - enters multi-select share-selection mode
        this.shareButton = Button.builder(
                Component.literal("S"),
                button -> onShareButtonPressed()
        ).bounds(
                this.leftPos + SHARE_BUTTON_X,
                this.topPos + TOOLBAR_BUTTON_Y,
                TOOLBAR_BUTTON_WIDTH,
                TOOLBAR_BUTTON_HEIGHT
        ).tooltip(Tooltip.create(Component.translatable("gui.javamode.share.tooltip"))).build();

        this.addRenderableWidget(this.shareButton);

        // --- Share overlay widgets (recipient name + confirm), shown over the dupe page area ---
        this.shareRecipientBox = new EditBox(this.font,
                this.leftPos + OVERLAY_X + 6,
                this.topPos + OVERLAY_Y + 22,
                OVERLAY_WIDTH - 12,
                14,
                Component.translatable("gui.javamode.share.recipient"));
        // Recipient names are capped at 32 characters before they reach ShareRequestPayload.
        this.shareRecipientBox.setMaxLength(32);
        this.shareRecipientBox.setHint(Component.translatable("gui.javamode.share.recipient.hint")
                .withStyle(ChatFormatting.ITALIC));
        // Overlay widgets start hidden and inert; only openShareOverlay shows and enables them.
        this.shareRecipientBox.setVisible(false);
        this.shareRecipientBox.setEditable(false);
        this.addRenderableWidget(this.shareRecipientBox);

        this.shareSendButton = Button.builder(
                Component.translatable("gui.javamode.share.send"),
                button -> onShareSendPressed()
        ).bounds(this.leftPos + OVERLAY_X + 6, this.topPos + OVERLAY_Y + 40, 56, 14).build();
        this.shareSendButton.visible = false;
        this.shareSendButton.active = false;
        this.addRenderableWidget(this.shareSendButton);

        this.shareCancelButton = Button.builder(
                Component.translatable("gui.javamode.share.cancel"),
                button -> closeShareOverlay()
        ).bounds(this.leftPos + OVERLAY_X + 10 + 56, this.topPos + OVERLAY_Y + 40, 56, 14).build();
        this.shareCancelButton.visible = false;
        this.shareCancelButton.active = false;
        this.addRenderableWidget(this.shareCancelButton);
    }

    /**
     * Two-press flow: the first press starts picking grid items, the second either opens the
     * recipient overlay or, with nothing picked, just leaves share mode.
     */
    private void onShareButtonPressed() {
        // Ignore while the recipient overlay is open — commit or cancel first
        if (showShareOverlay) return;

        if (!shareMode) {
            // Enter share-selection mode; leave erase mode if it is on (mutually exclusive)
            if (menu.isEraseMode()) menu.toggleEraseMode();
            shareMode = true;
            shareSelection.clear();
        } else {
            // Commit: open the recipient text box so the player can type a name (or cancel)
            if (shareSelection.isEmpty()) {
                // Nothing selected — just exit share mode
                shareMode = false;
                return;
            }
            // Cleared before opening the overlay, so the green highlights (drawn only in share
            // mode) disappear while the name is typed.
            shareMode = false;
            openShareOverlay();
        }
    }

    /**
     * Toggles: an item already picked is removed, otherwise it is added. Two grid slots holding
     * equal items count as one pick.
     */
    private void toggleShareSelection(ItemStack stack) {
        // Selections are deduplicated by item+components, not by slot
        for (int i = 0; i < shareSelection.size(); i++) {
            if (ItemStack.isSameItemSameComponents(shareSelection.get(i), stack)) {
                shareSelection.remove(i);
                return;
            }
        }
        // The stored stack is its own copy with count 1, so later changes to the slot do not alter
        // it, and count plays no part in matching.
        ItemStack copy = stack.copy();
        copy.setCount(1);
        shareSelection.add(copy);
    }

    private void setToolbarWidgetsActive(boolean active) {
        // Raw widget .active only — does NOT touch the overlay's own widgets. Used to blackout
        // the rest of the toolbar (and search) while the share overlay is open.
        searchBox.active = active;
        eraseButton.active = active;
        // Same mode gating as updateToolbarButtons, so closing the overlay never enables undo or
        // stop in the wrong mode.
        undoButton.active = active && menu.getActiveMode() == 1; // Only in Research
        stopButton.active = active && menu.getActiveMode() == 2; // Only in Duplication
        shareButton.active = active;
    }

    /**
     * Shows the recipient panel, disables the toolbar and search, and focuses the name box so
     * charTyped routes input there.
     */
    private void openShareOverlay() {
        showShareOverlay = true;
        // Starts with an empty name each time the overlay opens.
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
     * Shared by Cancel and by a successful send. Either way the selection is dropped and the
     * toolbar comes back.
     */
    private void closeShareOverlay() {
        showShareOverlay = false;
        shareSelection.clear(); // Cancel (and the post-send path via onShareSendPressed) both land here
        shareRecipientBox.setValue("");
        shareRecipientBox.setVisible(false);
        shareRecipientBox.setEditable(false);
        shareSendButton.visible = false;
        shareSendButton.active = false;
        shareCancelButton.visible = false;
        shareCancelButton.active = false;
        setToolbarWidgetsActive(true);
    }

    /**
     * A blank or whitespace-only name sends nothing and leaves the overlay and selection as they
     * are.
     */
    private void onShareSendPressed() {
        String recipient = shareRecipientBox.getValue().trim();
        if (recipient.isEmpty()) return; // Nothing to send on an empty name

        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new ShareRequestPayload(recipient, new java.util.ArrayList<>(shareSelection)));

        // Must run after sending: it clears shareSelection, which is why the payload was given a
        // copy of the list and not the list itself.
        closeShareOverlay();
    }

    /**
     * Runs every frame from render, so labels and mode gating follow the menu values as they
     * change.
     */
    private void updateToolbarButtons() {
        // Update erase button appearance based on erase mode
        boolean eraseMode = menu.isEraseMode();
        eraseButton.setMessage(Component.literal("E").withStyle(eraseMode ? ChatFormatting.RED : ChatFormatting.WHITE));

        // Always keep the share button label in sync with the highlighted (green) state
        shareButton.setMessage(Component.literal("S").withStyle(shareMode ? ChatFormatting.GREEN : ChatFormatting.WHITE));

        // Skip the rest while the overlay is open — those buttons are intentionally blacked out
        // and re-enabled explicitly by closeShareOverlay()
        if (showShareOverlay) return;

        // Undo button: only active while Mode == 1 (Research)
        undoButton.active = menu.getActiveMode() == 1;

        // Stop button: only active while Mode == 2 (Duplication)
        stopButton.active = menu.getActiveMode() == 2;
    }

    // Called w/ every character typed
    private void onSearchChanged(String query) {
        // User typing - send to server
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new SearchQueryPayload(query)
        );
    }

    // Route typed characters to the focused text box
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // The recipient box is checked first; a box that declines the character lets the next
        // focused box or super try it.
        if (shareRecipientBox != null && shareRecipientBox.isFocused()) {
            if (shareRecipientBox.charTyped(codePoint, modifiers)) {
                return true;
            }
        }
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.charTyped(codePoint, modifiers)) {
                return true;
            }
        }
        if (limitBox != null && limitBox.isFocused()) {
            if (limitBox.charTyped(codePoint, modifiers)) {
                return true;
            }
        }
        return super.charTyped(codePoint, modifiers);
    }

    // Handle keyboard input for the text boxes
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Handle recipient box keys
        if (shareRecipientBox != null && shareRecipientBox.isFocused()) {
            if (shareRecipientBox.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }

        // Handle Search Box
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }

        // Handle Limit Box (Numbers + Enter)
        if (limitBox != null && limitBox.isFocused()) {
            // Check for Enter (257 = Main Enter, 335 = Numpad Enter)
            if (keyCode == 257 || keyCode == 335) {
                // Enter submits the limit and is always consumed.
                onLimitSubmitted();
                return true;
            }

            // Handle other keys (Backspace, Arrows, Numbers); only Escape leaves the box
            if (limitBox.keyPressed(keyCode, scanCode, modifiers) || keyCode != 256) {
                // Reached for every key except Escape (256), even keys the box ignored. This keeps
                // keys such as the inventory key from closing the screen while typing. Escape
                // falls through to super and closes it.
                return true;
            }
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // Sends the void request to the server
    private void onVoidButtonPressed() {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new VoidRequestPayload()
        );
    }

    // Helper to send the limit packet & clear the box
    private void onLimitSubmitted() {
        // Empty text sends nothing. The box is cleared either way, so one value goes out per Enter
        // or outside click.
        String text = limitBox.getValue();
        // Only send if valid
        if (!text.isEmpty()) {
            try {
                int limit = Integer.parseInt(text);

                // Send packet to server
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new DuplicationLimitPayload(limit)
                );
            } catch (NumberFormatException e) {
                // Should never happen given our filter, but safe to ignore
            }
        }

        // Clear the box
        limitBox.setValue("");
    }

    /**
     * Order matters: highlights go after super so they tint the slot items. The overlay goes after
     * them so it dims them. Tooltips go last so they sit above the overlay.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Update button appearance
        updateToolbarButtons();

        // Render background & widgets (widgets draw themselves as children of the super pass)
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Green slot highlights for the current share selection
        renderShareSelectionHighlights(guiGraphics);

        // Share recipient overlay (drawn over the screen contents)
        if (showShareOverlay) {
            renderShareOverlay(guiGraphics);
        }

        // Render tooltip
        this.renderTooltip(guiGraphics, mouseX, mouseY);

        // Render custom tooltips
        renderCustomTooltips(guiGraphics, mouseX, mouseY);
    }

    /**
     * Lights every grid slot whose item+components matches a pick, not just the slot that was
     * clicked.
     */
    private void renderShareSelectionHighlights(GuiGraphics guiGraphics) {
        // Only the 4x6 research grid (menu indices 2..25) is checked
        if (!shareMode || shareSelection.isEmpty()) return;

        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 6; col++) {
                // Menu index for grid cell (row, col) is 2 + row * 6 + col, e.g. row 1, col 2
                // gives slot 10.
                Slot slot = menu.getSlot(2 + row * 6 + col);
                if (!slot.hasItem() || !isSelectedForShare(slot.getItem())) continue;

                int x = this.leftPos + DuplicatorMenu.GRID_X[col];
                int y = this.topPos + DuplicatorMenu.GRID_Y[row];
                // Translucent green wash over the slot
                guiGraphics.fill(x, y, x + 16, y + 16, 0x8000FF00);
            }
        }
    }

    private boolean isSelectedForShare(ItemStack stack) {
        for (ItemStack selected : shareSelection) {
            if (ItemStack.isSameItemSameComponents(selected, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dims the whole GUI rectangle first, then draws the opaque panel on top, so only the panel
     * reads as active.
     */
    private void renderShareOverlay(GuiGraphics guiGraphics) {
        int x = this.leftPos + OVERLAY_X;
        int y = this.topPos + OVERLAY_Y;

        // Dim the whole GUI area so the inventory underneath looks inactive
        guiGraphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xB0000000);

        // Solid panel block
        guiGraphics.fill(x, y, x + OVERLAY_WIDTH, y + OVERLAY_HEIGHT, 0xFF2B2B2B);
        guiGraphics.renderOutline(x, y, OVERLAY_WIDTH, OVERLAY_HEIGHT, 0xFFAAAAAA);

        // The selection size is passed as a translation argument for the title.
        Component title = Component.translatable("gui.javamode.share.title", shareSelection.size());
        guiGraphics.drawCenteredString(this.font, title, x + OVERLAY_WIDTH / 2, y + 6, 0xFFFFFF);
    }

    /**
     * Custom tooltips apply only with an empty cursor and a hovered slot. Otherwise the vanilla
     * tooltip is used.
     */
    @Override
    protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!menu.getCarried().isEmpty() || hoveredSlot == null) {
            super.renderTooltip(guiGraphics, mouseX, mouseY);
            return;
        }

        // Empty Input Slot -> Show "Currently Researching"
        if (hoveredSlot.index == 0 && !hoveredSlot.hasItem()) {

            // Only reached for an empty input slot. With no active research it falls through, and
            // because the slot is empty it ends in super.
            BlockEntity blockEntity = menu.getBlockEntity();
            if (blockEntity instanceof DuplicatorBlockEntity duplicatorBE) {

                ItemStack active = duplicatorBE.getActiveResearchItem();

                if (!active.isEmpty()) {
                    // Prepare Tooltip Lines
                    java.util.ArrayList<Component> researchTooltip = new java.util.ArrayList<>();

                    // Header: Item Name (e.g. "Diamond Sword")
                    researchTooltip.add(Component.translatable(active.getDescriptionId()).withStyle(ChatFormatting.YELLOW));

                    // Subheader: Description text
                    researchTooltip.add(Component.literal("§7(Currently Researching)"));
                    researchTooltip.add(Component.literal(""));

                    // Body: Progress Stats
                    int eaten = menu.getEaten();
                    int required = menu.getRequired();
                    researchTooltip.add(Component.literal("Research Progress: §e" + eaten + " / " + required));

                    guiGraphics.renderTooltip(this.font, researchTooltip, java.util.Optional.empty(), mouseX, mouseY);
                    return;
                }
            }
        }

        // Mouse over Output Slot (Index 1) in Duplication Mode
        if (hoveredSlot.index == 1) {
            // Outside mode 2 the output slot falls through to the generic handling below.
            int mode = menu.getActiveMode();
            if (mode == 2) { // Duplication Mode
                java.util.ArrayList<Component> tooltip = new java.util.ArrayList<>();
                int limit = menu.getDuplicationLimit();

                if (hoveredSlot.hasItem()) {
                    // Show the actual item but override the footer stats
                    ItemStack itemstack = hoveredSlot.getItem();
                    tooltip.addAll(itemstack.getTooltipLines(
                            net.minecraft.world.item.Item.TooltipContext.of(this.minecraft.level),
                            this.minecraft.player,
                            net.minecraft.world.item.TooltipFlag.Default.NORMAL));

                    tooltip.add(Component.literal(""));

                    // The footer replaces nothing in the item tooltip; it is appended after a
                    // blank line.
                    tooltip.add(Component.literal("Items Remaining: §e" + limit));

                    guiGraphics.renderTooltip(this.font, tooltip, itemstack.getTooltipImage(), mouseX, mouseY);
                } else {
                    // Empty Output Slot Tooltip
                    tooltip.add(Component.literal("Output Slot").withStyle(ChatFormatting.YELLOW));
                    tooltip.add(Component.literal(""));
                    tooltip.add(Component.literal("Items Remaining: §e" + limit));

                    guiGraphics.renderTooltip(this.font, tooltip, java.util.Optional.empty(), mouseX, mouseY);
                }
                return;
            }
        }

        // Mouse over any other slot with an item
        if (hoveredSlot.hasItem()) {
            ItemStack itemstack = hoveredSlot.getItem();

            // Research Slots (Unique Slots)
            if (hoveredSlot.index >= 2 && hoveredSlot.index < 26) {
                // Indices 2..25 are the 24 cells of the 4x6 research grid.
                java.util.ArrayList<Component> tooltip = new java.util.ArrayList<>(
                        itemstack.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.of(this.minecraft.level), this.minecraft.player, net.minecraft.world.item.TooltipFlag.Default.NORMAL)
                );

                tooltip.add(Component.literal(""));

                if (menu.isEraseMode()) {
                    tooltip.add(Component.literal("§c▶ Click: Forget This Item"));
                } else {
                    int stickyAmount = menu.getStickyDuplicationAmount();
                    if (stickyAmount > 0) {
                        // Selected exact amount
                        tooltip.add(Component.literal("§b▶ Any Click: Duplicate Exactly " + stickyAmount));
                    } else {
                        // Standard click instructions
                        int yieldMultiplier = menu.getCurrentYieldMultiplier();
                        // A multiplier of 1 or less adds no suffix; a multiplier of 3 gives " ×3".
                        String multText = (yieldMultiplier > 1) ? " ×" + yieldMultiplier : "";

                        tooltip.add(Component.literal("§b▶ Left-Click: Duplicate 1 Stack" + multText));
                        tooltip.add(Component.literal("§b▶ Right-Click: Duplicate 1 Item" + multText));
                        tooltip.add(Component.literal("§b▶ Shift-Click: Duplicate 10 Items" + multText));

                        // Hint about the exact amount setting
                        tooltip.add(Component.literal("§7(Active while Exact Amount is 0)"));
                    }
                }
                guiGraphics.renderTooltip(this.font, tooltip, itemstack.getTooltipImage(), mouseX, mouseY);
                return;
            }

            // Input Slot (Index 0)
            if (hoveredSlot.index == 0) {
                java.util.ArrayList<Component> tooltip = new java.util.ArrayList<>(
                        itemstack.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.of(this.minecraft.level), this.minecraft.player, net.minecraft.world.item.TooltipFlag.Default.NORMAL)
                );

                tooltip.add(Component.literal(""));
                if (menu.isInputResearched()) {
                    tooltip.add(Component.literal("§aAlready fully researched!"));
                } else {
                    int eaten = menu.getEaten();
                    int required = menu.getRequired();
                    tooltip.add(Component.literal("Research Progress: §e" + eaten + " / " + required));
                }

                guiGraphics.renderTooltip(this.font, tooltip, itemstack.getTooltipImage(), mouseX, mouseY);
                return;
            }
        }

        super.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Draw background
        guiGraphics.blit(BACKGROUND_TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);

        // Draw progress arrow with partial expansion according to progress
        int progress = menu.getProgress();
        int maxProgress = menu.getMaxProgress();

        int progressWidth = 0;
        // A zero or negative maximum draws no arrow, which also avoids dividing by zero.
        if (maxProgress > 0 && progress > 0) {
            // Multiplied as long so large progress values cannot overflow int. Clamped in case
            // progress exceeds the maximum. E.g. 50 of 200 gives 50*98/200 = 24 px, truncated from
            // 24.5.
            progressWidth = Math.min(PROGRESS_BAR_WIDTH,
                    (int) ((long) progress * PROGRESS_BAR_WIDTH / maxProgress));
        }

        if (progressWidth > 0) {
            guiGraphics.blit(
                    BACKGROUND_TEXTURE,
                    this.leftPos + PROGRESS_BAR_X,
                    this.topPos + PROGRESS_BAR_Y,
                    PROGRESS_BAR_U, PROGRESS_BAR_V,
                    progressWidth,
                    PROGRESS_BAR_HEIGHT,
                    256, 256
            );
        }

        // Draw energy bar with bottom-to-top "rising" fill
        int energy = menu.getEnergy();
        int maxEnergy = menu.getMaxEnergy();

        int energyHeight = 0;
        if (maxEnergy > 0 && energy > 0) {
            // Same long-multiply and clamp as the arrow. E.g. 30000 of 100000 FE gives
            // 30000*60/100000 = 18 px.
            energyHeight = Math.min(ENERGY_BAR_HEIGHT,
                    (int) ((long) energy * ENERGY_BAR_HEIGHT / maxEnergy));
        }

        if (energyHeight > 0) {
            // Start at bottom of bar, draw from bottom up
            int barBottomY = this.topPos + ENERGY_BAR_Y + ENERGY_BAR_HEIGHT;
            // The fill grows upward from the bar bottom, and the texture is read from its lower
            // part to match. For 18 px, fillTopY is topPos + 112 and sourceV is 195 + 42 = 237,
            // which takes the last 18 rows of the 60-row bar.
            int fillTopY = barBottomY - energyHeight;

            // Source V: take the bottom part of the full bar in the texture
            int sourceV = ENERGY_BAR_V + (ENERGY_BAR_HEIGHT - energyHeight);

            guiGraphics.blit(
                    BACKGROUND_TEXTURE,
                    this.leftPos + ENERGY_BAR_X,
                    fillTopY,
                    ENERGY_BAR_U,
                    sourceV,
                    ENERGY_BAR_WIDTH,
                    energyHeight,
                    256, 256
            );
        }

        // Draw Ghost Item for Input Slot while an item is being researched.
        if (menu.getSlot(0).getItem().isEmpty()) {
            // The ghost is drawn only while slot 0 is empty, so a real item there always hides it.
            BlockEntity blockEntity = menu.getBlockEntity();
            if (blockEntity instanceof DuplicatorBlockEntity duplicatorBE) {
                ItemStack active = duplicatorBE.getActiveResearchItem();

                if (!active.isEmpty()) {
                    // Draw the item on a 16x16 grid at the input slot coordinates
                    guiGraphics.renderItem(active, this.leftPos + DuplicatorMenu.INPUT_SLOT_X, this.topPos + DuplicatorMenu.INPUT_SLOT_Y);
                    // Dark tint to mark it as a ghost item
                    guiGraphics.fill(this.leftPos + DuplicatorMenu.INPUT_SLOT_X, this.topPos + DuplicatorMenu.INPUT_SLOT_Y, this.leftPos + DuplicatorMenu.INPUT_SLOT_X + 16, this.topPos + DuplicatorMenu.INPUT_SLOT_Y + 16, 0x88000000);
                }
            }
        }

        // Draw scrollbar
        guiGraphics.blit(
                BACKGROUND_TEXTURE,
                this.leftPos + 153,
                this.topPos + 58,
                207, 153,
                11, 74,
                256, 256
        );

        // Draw scrollbar handle
        int maxRow = getMaxScrollRow();
        // Handle travel is 52 px and must equal availableTrack in updateScrollFromMouse. E.g.
        // scroll row 1 of max 3 gives 52/3 = 17 px down.
        int handleOffset = 0;
        if (maxRow > 0) {
            handleOffset = (menu.getScrollRow() * 52) / maxRow;
        }

        guiGraphics.blit(
                BACKGROUND_TEXTURE,
                this.leftPos + 155,
                this.topPos + 60 + handleOffset,
                229, 196,
                7, 19,
                256, 256
        );
    }

    /**
     * Left empty to suppress the default title and inventory labels that AbstractContainerScreen
     * would draw.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * Hit tests use half-open ranges matching the drawn bar rectangles.
     */
    private void renderCustomTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Energy tooltip
        if (mouseX >= this.leftPos + ENERGY_BAR_X && mouseX < this.leftPos + ENERGY_BAR_X + ENERGY_BAR_WIDTH &&
                mouseY >= this.topPos + ENERGY_BAR_Y && mouseY < this.topPos + ENERGY_BAR_Y + ENERGY_BAR_HEIGHT) {
            guiGraphics.renderTooltip(this.font,
                    Component.literal(menu.getEnergy() + " / " + menu.getMaxEnergy() + " FE"),
                    mouseX, mouseY);
        }

        if (mouseX >= this.leftPos + PROGRESS_BAR_X && mouseX < this.leftPos + PROGRESS_BAR_X + PROGRESS_BAR_WIDTH &&
                mouseY >= this.topPos + PROGRESS_BAR_Y && mouseY < this.topPos + PROGRESS_BAR_Y + PROGRESS_BAR_HEIGHT) {

            int maxProgress = menu.getMaxProgress();
            // Long multiply avoids overflow. E.g. 150 of 400 gives 37%, truncated from 37.5.
            int pct = (maxProgress > 0) ? (int) ((long) menu.getProgress() * 100 / maxProgress) : 0;
            int mode = menu.getActiveMode();

            String modeName = "Idle";
            if (mode == 1) modeName = "Researching: " + pct + "%";
            else if (mode == 2) {
                // Show limit
                int limit = menu.getDuplicationLimit();
                modeName = "Duplication (Target: " + limit + "): " + pct + "%";
            }

            guiGraphics.renderTooltip(this.font,
                    Component.literal(modeName),
                    mouseX, mouseY);
        }
    }

    // Helper to calculate total rows based on menu's research list
    private int getMaxScrollRow() {
        // Ceiling division into 6-column rows, minus the 4 visible rows. 30 entries give 5 rows
        // and max row 1; 24 or fewer give 0.
        int total = menu.getTotalResearchedCount();
        int columns = 6;
        int visibleRows = 4;
        int totalRows = (total + columns - 1) / columns;
        return Math.max(0, totalRows - visibleRows);
    }

    // Helper to update scroll based on mouse Y position
    private void updateScrollFromMouse(double mouseY) {
        // Centres the handle on the cursor and maps its offset over the 52 px track to a row. E.g.
        // with max row 3 and mouseY = topPos + 95.5, offset is 26 and fraction 0.5, so
        // Math.round(1.5) gives row 2. The result is clamped, so positions past either end stay in
        // range.
        int maxRow = getMaxScrollRow();
        if (maxRow <= 0) return;

        double relativeY = mouseY - (this.topPos + 60);
        double handleHeight = 19.0;
        // Same handle travel as used when drawing the handle in renderBg
        float availableTrack = 52.0F;

        double offset = relativeY - (handleHeight / 2.0);
        float fraction = (float) offset / availableTrack;
        int newRow = Math.max(0, Math.min(maxRow, Math.round(fraction * maxRow)));

        if (newRow != menu.getScrollRow()) {
            menu.setScrollRow(newRow);
        }
    }

    /**
     * Order matters. Pending limit text is committed first, even when the overlay is open. The
     * overlay then swallows outside clicks before the scrollbar or share picking can see them.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Commit stray duplication limit text automatically if you click outside
        if (limitBox != null && limitBox.isFocused() && !limitBox.getValue().isEmpty()) {
            int lx = this.leftPos + LIMIT_BOX_X;
            int ly = this.topPos + LIMIT_BOX_Y;
            boolean insideLimitBox = mouseX >= lx && mouseX < lx + LIMIT_BOX_WIDTH
                    && mouseY >= ly && mouseY < ly + LIMIT_BOX_HEIGHT;
            // A click inside the limit box keeps editing without submitting.
            if (!insideLimitBox) {
                onLimitSubmitted();
            }
        }

        // While the share overlay is open, only clicks inside the panel are passed on (to its
        // text box and buttons); everything else (toolbar, slots, scrollbar) is swallowed
        if (showShareOverlay) {
            int ox = this.leftPos + OVERLAY_X;
            int oy = this.topPos + OVERLAY_Y;
            if (mouseX >= ox && mouseX < ox + OVERLAY_WIDTH
                    && mouseY >= oy && mouseY < oy + OVERLAY_HEIGHT) {
                return super.mouseClicked(mouseX, mouseY, button);
            }
            return true;
        }

        // Check Scrollbar Click (Allows jumping to position)
        if (button == 0 && getMaxScrollRow() > 0) {
            // The hit area starts at y 60, the same origin updateScrollFromMouse measures from.
            int sx = this.leftPos + 153;
            int sy = this.topPos + 60;
            int sWidth = 11;
            int sHeight = 70;

            if (mouseX >= sx && mouseX < sx + sWidth && mouseY >= sy && mouseY < sy + sHeight) {
                // Dragging continues in mouseDragged until the left button is released.
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }
        }

        // Share-selection mode: toggle green selection on the clicked item-slot instead of the
        // server-side click (nothing gets carried/moved while picking targets)
        if (shareMode) {
            // Checked after the scrollbar so scrolling still works while picking. Clicks outside
            // the grid fall through, which lets the share button itself commit the selection.
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 6; col++) {
                    int slotX = this.leftPos + DuplicatorMenu.GRID_X[col];
                    int slotY = this.topPos + DuplicatorMenu.GRID_Y[row];
                    if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) {
                        Slot slot = menu.getSlot(2 + row * 6 + col);
                        if (slot.hasItem()) {
                            toggleShareSelection(slot.getItem());
                        }
                        // Empty cells are consumed too, so no click reaches the server-side slot
                        // handling in share mode.
                        return true;
                    }
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    // Drag the scrollbar handle
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Keeps following the cursor even outside the track; updateScrollFromMouse clamps the row.
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only the left button ends a drag, matching the button 0 check that starts one.
        if (button == 0) {
            isDraggingScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll the research grid
        int maxRow = getMaxScrollRow();
        if (maxRow > 0) {
            // Moves one row per notch regardless of scroll magnitude. Scrolling up (positive)
            // moves toward row 0. The event counts as handled only when the row actually changes.
            int newRow = Math.max(0, Math.min(maxRow, menu.getScrollRow() - (int) Math.signum(scrollY)));
            if (newRow != menu.getScrollRow()) {
                menu.setScrollRow(newRow);
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

}
