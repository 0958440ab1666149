// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** A named player with an offline-mode UUID; its hands are the selected hotbar slot and the offhand slot. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final String name;
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    public boolean creative, spectator;

    protected Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Inventory getInventory() { return inventory; }
    @Override public Component getName() { return Component.literal(name); }
    public String getScoreboardName() { return name; }
    public boolean isCreative() { return creative; }
    @Override public boolean isSpectator() { return spectator; }
    public boolean hasInfiniteMaterials() { return creative; }
    /**
     * Only spectator mode is checked here; Minecraft also consults the player's build ability and,
     * in adventure mode, the stack's can-place-on rules.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return !spectator; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public void sendSystemMessage(Component message) {
    }

    public void awardStat(Identifier stat) {
    }

    public void awardStat(Stat<?> stat) {
    }

    /** Drops the stack at the player's eyes as an item entity. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty() || !(level() instanceof ServerLevel level)) return null;
        // The item entity gets no throw motion or pickup delay here, unlike Minecraft's drop.
        ItemEntity item = new ItemEntity(level, getX(), getEyeY() - 0.3, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }
}
