// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    public EntityType<?> getType(ItemStack stack) {
        var data = stack.get(DataComponents.ENTITY_DATA);
        return data == null ? null : data.type();
    }

    /** Spawns the egg's entity next to the clicked face. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        EntityType<?> type = getType(context.getItemInHand());
        // Always spawns beside the clicked face; Minecraft also reconfigures a clicked spawner and
        // spawns in place on non-solid blocks.
        var pos = context.getClickedPos().relative(context.getClickedFace());
        if (type == null || type.spawn(level, context.getItemInHand(), context.getPlayer(), pos, EntitySpawnReason.SPAWN_ITEM_USE, true, false) == null)
            return InteractionResult.FAIL;
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
