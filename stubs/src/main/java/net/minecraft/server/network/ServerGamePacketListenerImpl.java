// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The player's connection on the server side; the use methods do what the host does with the player's clicks. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Click on a block: UseBlockCallback, the block with the held item, the block with the empty hand, then the item. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        var level = player.level();
        var result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (!(result instanceof InteractionResult.Pass)) return result;
        var stack = player.getItemInHand(hand);
        var state = level.getBlockState(hit.getBlockPos());
        // Sneaking skips the block only when this hand holds something; the host skips it when
        // either hand does.
        if (!player.isShiftKeyDown() || stack.isEmpty()) {
            result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        // The host also skips an item on cooldown.
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** Click in the air: UseItemCallback, then Item.use; a success that names a new stack puts it in the hand. */
    public InteractionResult useItem(InteractionHand hand) {
        var result = UseItemCallback.EVENT.invoker().interact(player, player.level(), hand);
        if (result instanceof InteractionResult.Pass) result = player.getItemInHand(hand).getItem().use(player.level(), player, hand);
        if (result instanceof InteractionResult.Success success && success.heldItem() != null) player.setItemInHand(hand, success.heldItem());
        return result;
    }

    /** Click on an entity: UseEntityCallback, then Entity.interact. */
    public InteractionResult interact(Entity entity, InteractionHand hand, Vec3 location) {
        var result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, entity, null);
        return result instanceof InteractionResult.Pass ? entity.interact(player, hand, location) : result;
    }

    /** A creative-inventory slot change; the host's handling is not run here, the method is the deck mixin's target. */
    public void handleSetCreativeModeSlot(ServerboundSetCreativeModeSlotPacket packet) {
    }
}
