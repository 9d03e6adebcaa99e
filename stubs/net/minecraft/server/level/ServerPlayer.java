// Stand-in for Minecraft ServerPlayer: the server's player; its actions, menus synced to its client, messages.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    // Every chat and overlay message sent to this player
    public final List<Component> messages = new ArrayList<>();
    private int containerCounter;

    // Sends a server menu's changes to the client's copy of it
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            AbstractContainerMenu copy = clientMenu(menu);
            if (copy == null) return;
            copy.initializeContents(menu.incrementStateId(), items, carried);
            for (int i = 0; i < data.length; i++) copy.setData(i, data[i]);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu copy = clientMenu(menu);
            if (copy != null) copy.setItem(slot, menu.incrementStateId(), stack);
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu copy = clientMenu(menu);
            if (copy != null) copy.setCarried(stack);
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            AbstractContainerMenu copy = clientMenu(menu);
            if (copy != null) copy.setData(id, value);
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    // The client playing as this player, if one is connected
    private Minecraft client() {
        Minecraft mc = Minecraft.getInstance();
        // The client is the one in this same process, matched by UUID, unlike Minecraft, where the
        // server reaches its clients only through packets over a connection.
        return mc.player != null && mc.player.getUUID().equals(getUUID()) ? mc : null;
    }

    private AbstractContainerMenu clientMenu(AbstractContainerMenu menu) {
        Minecraft mc = client();
        if (mc == null || mc.player.containerMenu == null || mc.player.containerMenu.containerId != menu.containerId) return null;
        return mc.player.containerMenu;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server);
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        // Every message is also kept in the messages list, which Minecraft's ServerPlayer has no
        // counterpart of.
        messages.add(message);
        Minecraft mc = client();
        if (mc == null) return;
        if (overlay) mc.gui.setOverlayMessage(message, false);
        else mc.gui.chat.add(message);
    }

    // Opens the provider's menu here and, with the extra data, on the client
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(buf);
        Minecraft mc = client();
        if (mc != null) mc.openMenuFromServer(menu.getType(), menu.containerId, provider.getDisplayName(), buf);
        menu.setSynchronizer(synchronizer);
        menu.broadcastFullState();
        return OptionalInt.of(menu.containerId);
    }

    // Closes the menu here and on the client
    public void closeContainer() {
        Minecraft mc = client();
        if (mc != null) mc.player.clientSideCloseContainer();
        doCloseContainer();
    }

    public void doCloseContainer() {
        if (containerMenu == null) return;
        containerMenu.removed(this);
        // With no menu open this leaves null, unlike Minecraft, where containerMenu falls back to
        // the player's inventory menu and is never null.
        containerMenu = null;
    }

    public void tick() {
        getInventory().tick();
        if (containerMenu == null) return;
        if (!containerMenu.stillValid(this)) closeContainer();
        else containerMenu.broadcastChanges();
    }

    // Right-click on a block face: the event, then the block (unless sneaking with an item), then the item
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        ItemStack stack = getItemInHand(hand);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit));
        // Only cancellation is read from the event here; NeoForge also honours the event's
        // use-block and use-item settings.
        if (event.isCanceled()) return event.getCancellationResult();
        if (!(isSecondaryUseActive() && !stack.isEmpty())) {
            // Only useWithoutItem is tried here, unlike Minecraft, which first calls the block
            // state's useItemOn with the held stack.
            InteractionResult result = level().getBlockState(pos).useWithoutItem(level(), this, hit);
            if (result.consumesAction()) return result;
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(this, hand, hit));
    }

    // Right-click in the air
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level(), this, hand);
        if (result.getObject() != stack) setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    public boolean breakBlock(BlockPos pos) {
        return level().destroyBlock(pos, true, this);
    }
}
