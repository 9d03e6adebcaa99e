/*
 * Gives a handheld item its own energy buffer and a research and duplication job that runs while
 * the item sits in a player's inventory. All of its working state lives in the stack's custom data
 * tag, plus per-owner research records kept in JavaModeWorldData. Sneak-using it on a Power Bank
 * moves energy from the bank into the tag. Plain use opens a WirelessTerminalMenu tied to the hand
 * holding the item. On the server, each inventory tick reads every key, advances either the
 * research job or the duplication job, and writes the tag back only when something changed.
 */
package com.example.javamode;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class WirelessTerminalItem extends Item {
    /**
     * Upper bound on stored FE; it sets the charging space in useOn and appears in the tooltip.
     */
    public static final int MAX_ENERGY = 500000;

    public WirelessTerminalItem(Properties properties) {
        super(properties);
    }


    /**
     * Handles sneak-right-click interactions with Power Banks to charge the tool.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        net.minecraft.world.entity.player.Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;

        // Charging logic on sneak-right-click
        if (player.isSecondaryUseActive()) {
            BlockEntity be = level.getBlockEntity(context.getClickedPos());
            if (be instanceof PowerBankBlockEntity pbBE) {
                ItemStack stack = context.getItemInHand();
                // copyTag hands back a copy, so edits to customData only take effect once the new
                // CustomData is set on the stack below.
                CompoundTag customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                int currentEnergy = customData.contains("Energy") ? customData.getInt("Energy") : 0;
                // Space left in the buffer, e.g. 480000 stored gives 20000, so at most 20000 FE is
                // requested from the bank.
                int space = MAX_ENERGY - currentEnergy;

                if (space > 0) {
                    // The amount the bank actually returns is what gets added, so a nearly empty
                    // bank yields a partial charge.
                    int extracted = pbBE.getEnergyStorage().extractEnergy(space, false);
                    if (extracted > 0) {
                        customData.putInt("Energy", currentEnergy + extracted);
                        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));

                        // Chat feedback and sound run only on the server, while both sides return
                        // the same result.
                        if (!level.isClientSide()) {
                            player.sendSystemMessage(Component.literal("§bWireless Terminal charged with §6" + extracted + "§b FE! (Current: §6" + (currentEnergy + extracted) + "§b / §6" + MAX_ENERGY + "§b FE)"));
                            // A null player argument plays the sound to everyone nearby, including
                            // the user.
                            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 1.0F, 1.2F);
                        }
                        return InteractionResult.SUCCESS;
                    } else {
                        if (!level.isClientSide()) {
                            player.sendSystemMessage(Component.literal("§cPower Bank is empty!"));
                        }
                        return InteractionResult.FAIL;
                    }
                } else {
                    if (!level.isClientSide()) {
                        player.sendSystemMessage(Component.literal("§aWireless Terminal is already fully charged!"));
                    }
                    return InteractionResult.FAIL;
                }
            }
        }
        // Non-sneaking clicks and clicks on other blocks pass, so the normal use behaviour can
        // follow.
        return InteractionResult.PASS;
    }


    @Override
    public InteractionResultHolder<ItemStack> use(Level level, net.minecraft.world.entity.player.Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            // The extra-data writer puts the hand into the buffer sent with the open request, so
            // the client side can learn which hand holds the terminal.
            player.openMenu(new SimpleMenuProvider(
                    (containerId, playerInventory, p) -> new WirelessTerminalMenu(containerId, playerInventory, hand),
                    Component.translatable("item.javamode.wireless_terminal")
            ), (net.minecraft.network.RegistryFriendlyByteBuf buf) -> {
                buf.writeEnum(hand);
            });
        }
        // Returns SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        CompoundTag customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int energy = customData.contains("Energy") ? customData.getInt("Energy") : 0;
        // %,d groups thousands, e.g. 500000 prints as 500,000 in the default locale.
        tooltipComponents.add(Component.literal("§aEnergy: §e" + String.format("%,d", energy) + " §a/ §e" + String.format("%,d", MAX_ENERGY) + " FE"));
        tooltipComponents.add(Component.literal("§7Sneak-Right-Click on a Power Bank to charge."));
        tooltipComponents.add(Component.literal("§7Right-click to open portable replication screen."));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }


    /**
     * Prevents the re-equip animation from triggering when the item's NBT or progress changes.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only trigger reequip animation if the item changes in the slot, NOT if its NBT/progress changes.
        return slotChanged || !ItemStack.isSameItem(oldStack, newStack);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slotId, boolean isSelected) {
        // Work runs only on the server and only for player holders, because the player's UUID keys
        // the research records.
        if (level.isClientSide() || !(entity instanceof net.minecraft.world.entity.player.Player player)) return;

        // Runs before any JavaModeWorldData lookup made later in this tick.
        JavaModeWorldData.loadGlobalData(level);
        
        CompoundTag customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        net.minecraft.core.HolderLookup.Provider registries = player.registryAccess();
        java.util.UUID owner = player.getUUID();

        // Set whenever a value changes; it decides whether the tag is rewritten at the end.
        boolean dirty = false;

        int energy = customData.contains("Energy") ? customData.getInt("Energy") : 0;
        int activeMode = customData.contains("ActiveMode") ? customData.getInt("ActiveMode") : 0;
        
        int progress = customData.contains("Progress") ? customData.getInt("Progress") : 0;
        // Default used only until one of the branches below recomputes it.
        int maxProgress = customData.contains("MaxProgress") ? customData.getInt("MaxProgress") : 100;
        int researchEnergyAccum = customData.contains("ResearchEnergyAccum") ? customData.getInt("ResearchEnergyAccum") : 0;
        int duplicationEnergyAccum = customData.contains("DuplicationEnergyAccum") ? customData.getInt("DuplicationEnergyAccum") : 0;
        
        int limit = customData.contains("DuplicationLimit") ? customData.getInt("DuplicationLimit") : 0;
        // A speed of 2 halves every duration, while an energy multiplier of 1 leaves per-step
        // costs unchanged.
        float speedMultiplier = 2.0f;
        float speedEnergyMultiplier = 1.0f;

        // Absent keys become empty stacks; each parsed stack is copied before being changed
        // locally.
        ItemStack inputItem = customData.contains("InputItem") ? ItemStack.parseOptional(registries, customData.getCompound("InputItem")).copy() : ItemStack.EMPTY;
        ItemStack outputItem = customData.contains("OutputItem") ? ItemStack.parseOptional(registries, customData.getCompound("OutputItem")).copy() : ItemStack.EMPTY;
        ItemStack activeResearchItem = customData.contains("ActiveResearchItem") ? ItemStack.parseOptional(registries, customData.getCompound("ActiveResearchItem")).copy() : ItemStack.EMPTY;
        
        // The input counts as researched when any researched stack for this owner matches both its
        // item and its components.
        boolean isInputResearched = !inputItem.isEmpty() && JavaModeWorldData.getResearchedItems(owner)
                .stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, inputItem));

        // Duplication runs only when no research is active and the input is empty or already
        // researched. Any other case, such as three unresearched items in the input, takes the
        // research branch.
        if (activeResearchItem.isEmpty() && (inputItem.isEmpty() || isInputResearched)) {
            if (customData.contains("DuplicationTarget")) {
                ItemStack duplicationTarget = ItemStack.parseOptional(registries, customData.getCompound("DuplicationTarget")).copy();
                // A usable target with a positive remaining limit switches to mode 2.
                if (!duplicationTarget.isEmpty() && limit > 0) {
                    activeMode = 2;
                    // The duration is halved twice, once here and once by speedMultiplier, e.g. a
                    // research duration of 400 gives 200 and then 100 steps, with a floor of 1.
                    int baseDuration = WirelessTerminalMenu.getResearchDuration(duplicationTarget) / 2;
                    maxProgress = Math.max(1, (int) (baseDuration / speedMultiplier));
                    int maxStackSize = duplicationTarget.getMaxStackSize();
                    int currentCount = outputItem.isEmpty() ? 0 : outputItem.getCount();

                    // Work continues only while the output is empty, or holds the same item and
                    // components below its max stack size.
                    boolean canDuplicate = outputItem.isEmpty() || (ItemStack.isSameItemSameComponents(outputItem, duplicationTarget) && outputItem.getCount() < maxStackSize);
                    if (canDuplicate) {
                        int baseEnergyNeeded = 200;
                        int reqCount = WirelessTerminalMenu.getRequiredResearchCount(duplicationTarget);
                        // Energy per step grows with research difficulty: 500 FE for a count of 5,
                        // 350 for 3, and 200 otherwise.
                        if (reqCount == 5) {
                            baseEnergyNeeded = 500;
                        } else if (reqCount == 3) {
                            baseEnergyNeeded = 350;
                        }

                        int energyNeeded = (int)(baseEnergyNeeded * speedEnergyMultiplier);
                        // Draws only the shortfall. For example, with 120 FE stored, a 350 FE step
                        // and nothing accumulated, it draws 120, leaving 230 still owed on the
                        // next tick; with 0 stored it draws nothing.
                        int drawn = Math.min(energy, energyNeeded - duplicationEnergyAccum);

                        if (drawn > 0) {
                            energy -= drawn;
                            duplicationEnergyAccum += drawn;
                            dirty = true;
                        }

                        // Once a full step's energy is collected, the accumulator resets and
                        // progress moves one step.
                        if (duplicationEnergyAccum >= energyNeeded) {
                            duplicationEnergyAccum = 0;
                            progress++;
                            dirty = true;

                            if (progress >= maxProgress) {
                                progress = 0;
                                int spaceInStack = maxStackSize - currentCount;
                                // Each completed cycle adds at most one item, capped further by
                                // the remaining limit and the free stack space.
                                int actualGrow = Math.min(1, Math.min(limit, spaceInStack));
                                
                                if (actualGrow > 0) {
                                    if (outputItem.isEmpty()) {
                                        outputItem = duplicationTarget.copy();
                                        outputItem.setCount(actualGrow);
                                    } else {
                                        outputItem.grow(actualGrow);
                                    }
                                    limit -= actualGrow;
                                }
                                // When the limit is used up, the target is dropped and the
                                // terminal goes idle.
                                if (limit <= 0) {
                                    customData.remove("DuplicationTarget");
                                    activeMode = 0;
                                    progress = 0;
                                    duplicationEnergyAccum = 0;
                                }
                            }
                        }
                    } else {
                        // While the output is blocked, partial progress is discarded.
                        progress = 0;
                    }
                } else {
                    // A target that parses empty, or a limit of zero, clears the duplication job.
                    activeMode = 0;
                    progress = 0;
                    duplicationEnergyAccum = 0;
                    customData.remove("DuplicationTarget");
                    dirty = true;
                }
            } else {
                // With no target the terminal idles, and counters reset only on the change away
                // from an active mode.
                if (activeMode != 0) {
                    activeMode = 0;
                    progress = 0;
                    researchEnergyAccum = 0;
                    duplicationEnergyAccum = 0;
                    dirty = true;
                }
            }
        } else {
            activeMode = 1;
            // A new or different input replaces the research item with a one-count copy and
            // restarts its progress.
            if (!inputItem.isEmpty() && (activeResearchItem.isEmpty() || !ItemStack.isSameItemSameComponents(activeResearchItem, inputItem))) {
                activeResearchItem = inputItem.copy();
                activeResearchItem.setCount(1);
                progress = 0;
                researchEnergyAccum = 0;
                dirty = true;
            }

            if (!activeResearchItem.isEmpty()) {
                int req = WirelessTerminalMenu.getRequiredResearchCount(activeResearchItem);
                int baseDuration = WirelessTerminalMenu.getResearchDuration(activeResearchItem);
                // Research uses the full duration divided by speed, e.g. 400 gives 200 steps.
                maxProgress = Math.max(1, (int) (baseDuration / speedMultiplier));

                int currentEaten = JavaModeWorldData.getEatenCount(owner, activeResearchItem);
                
                // Consumes input toward the required count. For example, with 5 required, 2
                // already eaten and 10 in the input, it eats 3 and leaves 7.
                if (currentEaten < req && !inputItem.isEmpty()) {
                    int toEat = Math.min(inputItem.getCount(), req - currentEaten);
                    if (toEat > 0) {
                        inputItem.shrink(toEat);
                        JavaModeWorldData.addEatenCount(level, owner, activeResearchItem, toEat);
                        // Feeding items restarts the progress toward unlocking.
                        progress = 0;
                        researchEnergyAccum = 0;
                        dirty = true;
                        currentEaten += toEat;
                    }
                }

                // Energy, at a fixed 200 FE per step, is spent only after enough items have been
                // eaten.
                if (currentEaten >= req) {
                    int energyNeeded = 200;
                    int drawn = Math.min(energy, energyNeeded - researchEnergyAccum);
                    if (drawn > 0) {
                        energy -= drawn;
                        researchEnergyAccum += drawn;
                        dirty = true;
                    }

                    if (researchEnergyAccum >= energyNeeded) {
                        researchEnergyAccum = 0;
                        progress++;
                        dirty = true;

                        // On completion the item is recorded as researched and its eaten count
                        // cleared. On the next tick, any remaining input of that item then counts
                        // as researched and takes the duplication branch.
                        if (progress >= maxProgress) {
                            ItemStack unlocked = activeResearchItem.copy();
                            unlocked.setCount(1);
                            JavaModeWorldData.addResearchedItem(level, owner, unlocked);
                            JavaModeWorldData.clearEatenCount(level, owner, unlocked);
                            
                            activeResearchItem = ItemStack.EMPTY;
                            progress = 0;
                            researchEnergyAccum = 0;
                            activeMode = 0;
                        }
                    }
                }
            }
        }

        // Skips the write when nothing changed, leaving the stack untouched.
        if (!dirty) return;

        customData.putInt("Energy", energy);
        customData.putInt("ActiveMode", activeMode);
        customData.putInt("Progress", progress);
        customData.putInt("MaxProgress", maxProgress);
        customData.putInt("ResearchEnergyAccum", researchEnergyAccum);
        customData.putInt("DuplicationEnergyAccum", duplicationEnergyAccum);
        customData.putInt("DuplicationLimit", limit);
        // Empty stacks are removed from the tag rather than saved, matching the absent-key reads
        // above.
        if (!activeResearchItem.isEmpty()) customData.put("ActiveResearchItem", activeResearchItem.saveOptional(registries)); else customData.remove("ActiveResearchItem");
        if (!inputItem.isEmpty()) customData.put("InputItem", inputItem.saveOptional(registries)); else customData.remove("InputItem");
        if (!outputItem.isEmpty()) customData.put("OutputItem", outputItem.saveOptional(registries)); else customData.remove("OutputItem");
        
        // Setting a new CustomData component is what stores the edited copy on the stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
    }
}
